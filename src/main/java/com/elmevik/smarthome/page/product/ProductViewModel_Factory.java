/*
 * Builds ProductViewModel objects from an ActivateContext and a DeviceRepository. The factory
 * keeps a Provider for each. get() obtains the context first, then the repository, and forwards
 * both to newInstance(). create() wraps a supplied pair of providers in a new factory every time
 * it is called.
 */
package com.elmevik.smarthome.page.product;

import com.elmevik.activator.entity.ActivateContext;
import com.elmevik.iot.repository.DeviceRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ProductViewModel_Factory implements Factory<ProductViewModel> {
  private final Provider<ActivateContext> activateContextProvider;

  private final Provider<DeviceRepository> deviceRepositoryProvider;

  public ProductViewModel_Factory(Provider<ActivateContext> activateContextProvider,
      Provider<DeviceRepository> deviceRepositoryProvider) {
    this.activateContextProvider = activateContextProvider;
    this.deviceRepositoryProvider = deviceRepositoryProvider;
  }

  @Override
  public ProductViewModel get() {
    return newInstance(activateContextProvider.get(), deviceRepositoryProvider.get());
  }

  public static ProductViewModel_Factory create(
      Provider<ActivateContext> activateContextProvider,
      Provider<DeviceRepository> deviceRepositoryProvider) {
    return new ProductViewModel_Factory(activateContextProvider, deviceRepositoryProvider);
  }

  /**
   * Calls the ProductViewModel constructor directly with already-resolved dependencies, bypassing
   * the providers. Callers that hold the values themselves can use it without a factory instance.
   */
  public static ProductViewModel newInstance(ActivateContext activateContext,
      DeviceRepository deviceRepository) {
    return new ProductViewModel(activateContext, deviceRepository);
  }
}
