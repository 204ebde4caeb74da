/*
 * Builds DeviceInfoViewModel instances for Dagger from a single device repository provider. get()
 * asks the provider on every call and passes the result to newInstance, so each call creates a new
 * view model. newInstance can also be called directly with a repository already in hand.
 */
package com.elmevik.smarthome.page.activator;

import com.elmevik.iot.repository.DeviceRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DeviceInfoViewModel_Factory implements Factory<DeviceInfoViewModel> {
  private final Provider<DeviceRepository> deviceRepositoryProvider;

  public DeviceInfoViewModel_Factory(Provider<DeviceRepository> deviceRepositoryProvider) {
    this.deviceRepositoryProvider = deviceRepositoryProvider;
  }

  @Override
  public DeviceInfoViewModel get() {
    return newInstance(deviceRepositoryProvider.get());
  }

  public static DeviceInfoViewModel_Factory create(
      Provider<DeviceRepository> deviceRepositoryProvider) {
    return new DeviceInfoViewModel_Factory(deviceRepositoryProvider);
  }

  public static DeviceInfoViewModel newInstance(DeviceRepository deviceRepository) {
    return new DeviceInfoViewModel(deviceRepository);
  }
}
