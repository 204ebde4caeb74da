/*
 * Provides the OtaViewModel key string from OtaViewModel_HiltModules.KeyModule as a Dagger Factory
 * of String. create() returns a single holder-kept instance, and get() calls the static provide().
 */
package com.elmevik.smarthome.page.ota;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class OtaViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static OtaViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * A null result from the module method makes this throw NullPointerException.
   */
  public static String provide() {
    return Preconditions.checkNotNullFromProvides(OtaViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final OtaViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new OtaViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
