/*
 * Produces ProductGuideViewModel objects from an ActivateContext and a DeviceRepository. A factory
 * instance keeps one Provider per dependency. get() reads the context provider first, then the
 * repository provider, and forwards both to newInstance(), which calls the constructor directly.
 * The static create() wraps any given pair of providers in a new factory.
 */
package com.elmevik.smarthome.page.product;

import com.elmevik.activator.entity.ActivateContext;
import com.elmevik.iot.repository.DeviceRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ProductGuideViewModel_Factory implements Factory<ProductGuideViewModel> {
  private final Provider<ActivateContext> activateContextProvider;

  private final Provider<DeviceRepository> deviceRepositoryProvider;

  public ProductGuideViewModel_Factory(Provider<ActivateContext> activateContextProvider,
      Provider<DeviceRepository> deviceRepositoryProvider) {
    this.activateContextProvider = activateContextProvider;
    this.deviceRepositoryProvider = deviceRepositoryProvider;
  }

  /**
   * Each call asks both providers again. Reuse of the context or repository across view models
   * therefore depends entirely on their bindings.
   */
  @Override
  public ProductGuideViewModel get() {
    return newInstance(activateContextProvider.get(), deviceRepositoryProvider.get());
  }

  public static ProductGuideViewModel_Factory create(
      Provider<ActivateContext> activateContextProvider,
      Provider<DeviceRepository> deviceRepositoryProvider) {
    return new ProductGuideViewModel_Factory(activateContextProvider, deviceRepositoryProvider);
  }

  public static ProductGuideViewModel newInstance(ActivateContext activateContext,
      DeviceRepository deviceRepository) {
    return new ProductGuideViewModel(activateContext, deviceRepository);
  }
}
