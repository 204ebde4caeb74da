/*
 * Exposes ProductGuideViewModel_HiltModules.KeyModule.provide() as a Dagger Factory of String.
 * create() returns one lazily held instance, and get() passes through to the static provide().
 */
package com.elmevik.smarthome.page.product;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProductGuideViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static ProductGuideViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * Throws NullPointerException if the module returns null instead of a key.
   */
  public static String provide() {
    return Preconditions.checkNotNullFromProvides(ProductGuideViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final ProductGuideViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ProductGuideViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
