/*
 * Supplies the QrDecodeViewModel key string as a Dagger Factory by calling KeyModule.provide() and
 * checking that the result is non-null.
 */
package com.elmevik.smarthome.page.qrcode;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class QrDecodeViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  /**
   * Returns one shared instance, which the JVM creates when InstanceHolder is first initialised;
   * the factory has no state.
   */
  public static QrDecodeViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // checkNotNullFromProvides throws if the module method returns null, so a null key never
    // reaches the set.
    return Preconditions.checkNotNullFromProvides(QrDecodeViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final QrDecodeViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new QrDecodeViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
