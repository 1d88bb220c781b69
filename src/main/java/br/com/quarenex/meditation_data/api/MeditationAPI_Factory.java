/*
 * Supplies MeditationAPI for Dagger. On each call, get() reads a Context from its provider and
 * hands it to newInstance, which constructs a new MeditationAPI. The static create only wraps the
 * provider, and the factory keeps no instance.
 */
package br.com.quarenex.meditation_data.api;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class MeditationAPI_Factory implements Factory<MeditationAPI> {
  private final Provider<Context> contextProvider;

  public MeditationAPI_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public MeditationAPI get() {
    return newInstance(contextProvider.get());
  }

  public static MeditationAPI_Factory create(Provider<Context> contextProvider) {
    return new MeditationAPI_Factory(contextProvider);
  }

  public static MeditationAPI newInstance(Context context) {
    return new MeditationAPI(context);
  }
}
