/*
 * Dagger factory for DataBaseDataSource. Each call to get builds a new instance, which needs no
 * dependencies, while create hands out one shared factory.
 */
package br.com.valsatro.app.mvp.data.database;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

@DaggerGenerated
public final class DataBaseDataSource_Factory implements Factory<DataBaseDataSource> {
  @Override
  public DataBaseDataSource get() {
    return newInstance();
  }

  public static DataBaseDataSource_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static DataBaseDataSource newInstance() {
    return new DataBaseDataSource();
  }

  /**
   * The JVM builds INSTANCE the first time create touches this holder.
   */
  private static final class InstanceHolder {
    private static final DataBaseDataSource_Factory INSTANCE = new DataBaseDataSource_Factory();
  }
}
