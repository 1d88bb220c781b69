/*
 * Dagger factory for the SuggestionView binding. get asks the module for the view that
 * SuggestionModule was constructed with, and refuses a null through Preconditions.
 */
package br.com.valsatro.app.mvp.presentation.suggestion;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class SuggestionModule_ProvideSuggestionView$valsaTro_valsatroReleaseFactory implements Factory<SuggestionView> {
  /**
   * Each get reads the view from this module, so the same module always hands back the view it was
   * built with.
   */
  private final SuggestionModule module;

  public SuggestionModule_ProvideSuggestionView$valsaTro_valsatroReleaseFactory(
      SuggestionModule module) {
    this.module = module;
  }

  @Override
  public SuggestionView get() {
    return provideSuggestionView$valsaTro_valsatroRelease(module);
  }

  public static SuggestionModule_ProvideSuggestionView$valsaTro_valsatroReleaseFactory create(
      SuggestionModule module) {
    return new SuggestionModule_ProvideSuggestionView$valsaTro_valsatroReleaseFactory(module);
  }

  public static SuggestionView provideSuggestionView$valsaTro_valsatroRelease(
      SuggestionModule instance) {
    // checkNotNullFromProvides throws if the module returns null, because the binding is not
    // declared nullable.
    return Preconditions.checkNotNullFromProvides(instance.provideSuggestionView$valsaTro_valsatroRelease());
  }
}
