/*
 * Builds ErrorViewModelMapper instances for a Dagger component. get() asks the context provider
 * for a Context on every call and passes it to the constructor, so each call returns a new mapper.
 * newInstance builds one directly from a ready Context.
 */
package br.com.valsatro.app.mvp.presentation.common.mapper;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class ErrorViewModelMapper_Factory implements Factory<ErrorViewModelMapper> {
  private final Provider<Context> contextProvider;

  public ErrorViewModelMapper_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ErrorViewModelMapper get() {
    return newInstance(contextProvider.get());
  }

  public static ErrorViewModelMapper_Factory create(Provider<Context> contextProvider) {
    return new ErrorViewModelMapper_Factory(contextProvider);
  }

  public static ErrorViewModelMapper newInstance(Context context) {
    return new ErrorViewModelMapper(context);
  }
}
