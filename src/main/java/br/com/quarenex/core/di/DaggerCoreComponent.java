/*
 * Implements CoreComponent by storing the Application and Context given to the factory and
 * returning them unchanged from the getters. Every component that depends on it therefore sees the
 * same two instances.
 */
package br.com.quarenex.core.di;

import android.app.Application;
import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class DaggerCoreComponent implements CoreComponent {
  private final Application application;

  private final Context context;

  private DaggerCoreComponent(Application applicationParam, Context contextParam) {
    this.application = applicationParam;
    this.context = contextParam;
  }

  public static CoreComponent.Factory factory() {
    return new Factory();
  }

  @Override
  public Context getContext() {
    return context;
  }

  @Override
  public Application getApplication() {
    return application;
  }

  private static final class Factory implements CoreComponent.Factory {
    @Override
    public CoreComponent create(Application application, Context context) {
      // Both arguments must be non-null; a null one throws NullPointerException before any
      // component exists.
      Preconditions.checkNotNull(application);
      Preconditions.checkNotNull(context);
      return new DaggerCoreComponent(application, context);
    }
  }
}
