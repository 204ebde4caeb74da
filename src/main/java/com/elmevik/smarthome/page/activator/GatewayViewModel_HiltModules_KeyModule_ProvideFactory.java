/*
 * Supplies the GatewayViewModel key string as a Dagger Factory. create() returns one shared
 * instance that a nested holder class builds on first use. provide() fetches the module's key and
 * throws NullPointerException if it is null.
 */
package com.elmevik.smarthome.page.activator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class GatewayViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static GatewayViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(GatewayViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final GatewayViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new GatewayViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
