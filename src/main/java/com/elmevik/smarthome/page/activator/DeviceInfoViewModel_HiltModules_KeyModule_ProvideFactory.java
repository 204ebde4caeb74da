/*
 * Provides the DeviceInfoViewModel key string as a Dagger Factory. create() returns one instance
 * that a nested holder class builds on first use. provide() reads the key from the module and
 * throws NullPointerException on null.
 */
package com.elmevik.smarthome.page.activator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DeviceInfoViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static DeviceInfoViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(DeviceInfoViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final DeviceInfoViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DeviceInfoViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
