/*
 * Supplies FastingRepository instances. create always returns one shared factory, while get and
 * newInstance construct a new repository on every call.
 */
package br.com.valsatro.app.fasting.repository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

@DaggerGenerated
public final class FastingRepository_Factory implements Factory<FastingRepository> {
  @Override
  public FastingRepository get() {
    return newInstance();
  }

  public static FastingRepository_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static FastingRepository newInstance() {
    return new FastingRepository();
  }

  /**
   * The JVM initializes this holder on first access, so the single factory is created only when
   * create is first called.
   */
  private static final class InstanceHolder {
    private static final FastingRepository_Factory INSTANCE = new FastingRepository_Factory();
  }
}
