/*
 * Supplies the ApActivatorViewModel key string as a Dagger Factory. create() returns one shared
 * instance from a nested holder class, built on first use. provide() reads the module's key and
 * throws NullPointerException if it is null.
 */
package com.elmevik.smarthome.page.activator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApActivatorViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static ApActivatorViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(ApActivatorViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final ApActivatorViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ApActivatorViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
