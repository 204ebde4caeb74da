/*
 * Wraps SubActivatorViewModel_HiltModules.KeyModule.provide() as a Dagger Factory of String.
 * create() returns a single instance kept in a lazily loaded holder, and get() delegates to the
 * static provide().
 */
package com.elmevik.smarthome.page.activator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SubActivatorViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static SubActivatorViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * Throws NullPointerException instead of returning null if the module method ever yields null.
   */
  public static String provide() {
    return Preconditions.checkNotNullFromProvides(SubActivatorViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final SubActivatorViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SubActivatorViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
