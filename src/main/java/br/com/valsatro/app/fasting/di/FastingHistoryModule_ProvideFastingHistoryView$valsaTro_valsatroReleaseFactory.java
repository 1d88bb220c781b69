/*
 * Adapts the module's view method to Dagger's Factory interface. get delegates to the static
 * helper, which calls the module and rejects a null result. DaggerFastingComponent wraps an
 * instance made by create in DoubleCheck, so in that component the module is asked only once.
 */
package br.com.valsatro.app.fasting.di;

import br.com.valsatro.app.fasting.view.FastingHistoryView;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class FastingHistoryModule_ProvideFastingHistoryView$valsaTro_valsatroReleaseFactory implements Factory<FastingHistoryView> {
  private final FastingHistoryModule module;

  public FastingHistoryModule_ProvideFastingHistoryView$valsaTro_valsatroReleaseFactory(
      FastingHistoryModule module) {
    this.module = module;
  }

  @Override
  public FastingHistoryView get() {
    return provideFastingHistoryView$valsaTro_valsatroRelease(module);
  }

  public static FastingHistoryModule_ProvideFastingHistoryView$valsaTro_valsatroReleaseFactory create(
      FastingHistoryModule module) {
    return new FastingHistoryModule_ProvideFastingHistoryView$valsaTro_valsatroReleaseFactory(module);
  }

  public static FastingHistoryView provideFastingHistoryView$valsaTro_valsatroRelease(
      FastingHistoryModule instance) {
    // checkNotNullFromProvides throws NullPointerException if the module returns null, so callers
    // never receive a null view.
    return Preconditions.checkNotNullFromProvides(instance.provideFastingHistoryView$valsaTro_valsatroRelease());
  }
}
