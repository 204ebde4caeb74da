/*
 * Supplies the EZGuideViewModel key string as a Dagger Factory. create() returns one instance that
 * a nested holder class builds on first use. provide() reads the module's key and throws
 * NullPointerException on null.
 */
package com.elmevik.smarthome.page.activator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class EZGuideViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static EZGuideViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(EZGuideViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final EZGuideViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new EZGuideViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
