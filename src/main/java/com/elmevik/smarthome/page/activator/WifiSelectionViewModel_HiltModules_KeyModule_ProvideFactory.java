/*
 * Serves the WifiSelectionViewModel key string from its KeyModule through Dagger's Factory
 * interface. create() returns the one instance held by InstanceHolder, and get() defers to the
 * static provide().
 */
package com.elmevik.smarthome.page.activator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class WifiSelectionViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static WifiSelectionViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * Rejects a null module result with a NullPointerException.
   */
  public static String provide() {
    return Preconditions.checkNotNullFromProvides(WifiSelectionViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final WifiSelectionViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new WifiSelectionViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
