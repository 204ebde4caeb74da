/*
 * Supplies the view model key string from GwActivatorViewModel_HiltModules.KeyModule.provide() as
 * a Dagger Factory. create() hands out one shared instance, held lazily in a nested holder class.
 */
package com.elmevik.smarthome.page.activator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class GwActivatorViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static GwActivatorViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * Preconditions.checkNotNullFromProvides throws NullPointerException if the module returns null,
   * so a null key cannot enter the key set.
   */
  public static String provide() {
    return Preconditions.checkNotNullFromProvides(GwActivatorViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final GwActivatorViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new GwActivatorViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
