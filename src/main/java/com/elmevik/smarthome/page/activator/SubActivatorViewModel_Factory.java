/*
 * Builds SubActivatorViewModel objects from an ActivateContext and a DeviceRepository. The factory
 * holds one Provider for each dependency. Each get() asks the context provider first and then the
 * repository provider, and passes both values to newInstance(), which calls the constructor
 * directly. The static create() wraps a given pair of providers in a new factory on every call.
 */
package com.elmevik.smarthome.page.activator;

import com.elmevik.activator.entity.ActivateContext;
import com.elmevik.iot.repository.DeviceRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SubActivatorViewModel_Factory implements Factory<SubActivatorViewModel> {
  private final Provider<ActivateContext> activateContextProvider;

  private final Provider<DeviceRepository> deviceRepositoryProvider;

  public SubActivatorViewModel_Factory(Provider<ActivateContext> activateContextProvider,
      Provider<DeviceRepository> deviceRepositoryProvider) {
    this.activateContextProvider = activateContextProvider;
    this.deviceRepositoryProvider = deviceRepositoryProvider;
  }

  /**
   * This method does no caching of its own. Whether the two values are fresh or shared on each
   * call depends on how the providers were bound.
   */
  @Override
  public SubActivatorViewModel get() {
    return newInstance(activateContextProvider.get(), deviceRepositoryProvider.get());
  }

  public static SubActivatorViewModel_Factory create(
      Provider<ActivateContext> activateContextProvider,
      Provider<DeviceRepository> deviceRepositoryProvider) {
    return new SubActivatorViewModel_Factory(activateContextProvider, deviceRepositoryProvider);
  }

  public static SubActivatorViewModel newInstance(ActivateContext activateContext,
      DeviceRepository deviceRepository) {
    return new SubActivatorViewModel(activateContext, deviceRepository);
  }
}
