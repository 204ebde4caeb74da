/*
 * Builds GatewayViewModel instances for Dagger from two providers, one for the activation context
 * and one for the device repository. get() asks both providers on every call and passes the values
 * to newInstance, so each call constructs a new view model. create() and the constructor only
 * store the providers.
 */
package com.elmevik.smarthome.page.activator;

import com.elmevik.activator.entity.ActivateContext;
import com.elmevik.iot.repository.DeviceRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GatewayViewModel_Factory implements Factory<GatewayViewModel> {
  private final Provider<ActivateContext> activateContextProvider;

  private final Provider<DeviceRepository> deviceRepositoryProvider;

  public GatewayViewModel_Factory(Provider<ActivateContext> activateContextProvider,
      Provider<DeviceRepository> deviceRepositoryProvider) {
    this.activateContextProvider = activateContextProvider;
    this.deviceRepositoryProvider = deviceRepositoryProvider;
  }

  @Override
  public GatewayViewModel get() {
    // The context provider is asked before the repository provider, because Java evaluates
    // arguments left to right. If the first throws, the second is never asked.
    return newInstance(activateContextProvider.get(), deviceRepositoryProvider.get());
  }

  public static GatewayViewModel_Factory create(
      Provider<ActivateContext> activateContextProvider,
      Provider<DeviceRepository> deviceRepositoryProvider) {
    return new GatewayViewModel_Factory(activateContextProvider, deviceRepositoryProvider);
  }

  public static GatewayViewModel newInstance(ActivateContext activateContext,
      DeviceRepository deviceRepository) {
    return new GatewayViewModel(activateContext, deviceRepository);
  }
}
