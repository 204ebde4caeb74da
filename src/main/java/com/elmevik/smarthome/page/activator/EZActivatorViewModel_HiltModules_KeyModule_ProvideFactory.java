/*
 * Offers the EZActivatorViewModel key string as a Dagger Factory. create() returns one shared
 * instance that a nested holder class creates on first use. provide() takes the module's key and
 * throws NullPointerException if it is null.
 */
package com.elmevik.smarthome.page.activator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class EZActivatorViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static EZActivatorViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(EZActivatorViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final EZActivatorViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new EZActivatorViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
