/*
 * Exposes the ApGuideViewModel key string as a Dagger Factory. create() hands out one instance
 * that a nested holder class builds on first use. provide() fetches the module's key and rejects
 * null with NullPointerException.
 */
package com.elmevik.smarthome.page.activator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApGuideViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static ApGuideViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(ApGuideViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final ApGuideViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ApGuideViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
