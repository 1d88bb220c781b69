/*
 * Supplies the screen's context from a SceneModule. get() delegates to the static
 * provideActivityContext, which calls the module and throws a NullPointerException if the result
 * is null. A null @Provides result therefore never reaches an injection site.
 */
package br.com.valsatro.app.mvp.presentation.common.ui;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class SceneModule_ProvideActivityContextFactory implements Factory<Context> {
  private final SceneModule module;

  public SceneModule_ProvideActivityContextFactory(SceneModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return provideActivityContext(module);
  }

  public static SceneModule_ProvideActivityContextFactory create(SceneModule module) {
    return new SceneModule_ProvideActivityContextFactory(module);
  }

  public static Context provideActivityContext(SceneModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideActivityContext());
  }
}
