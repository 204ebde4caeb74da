/*
 * Builds EZActivatorViewModel instances for Dagger from four providers: the activation context,
 * the EZ activator, the device repository and an SLF4J logger. On each get() call all four
 * providers are asked for a value and newInstance wires them into a new view model. create() and
 * the constructor do nothing but keep the providers.
 */
package com.elmevik.smarthome.page.activator;

import com.elmevik.activator.EZActivator;
import com.elmevik.activator.entity.ActivateContext;
import com.elmevik.iot.repository.DeviceRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.slf4j.Logger;

public final class EZActivatorViewModel_Factory implements Factory<EZActivatorViewModel> {
  private final Provider<ActivateContext> activateContextProvider;

  private final Provider<EZActivator> ezActivatorProvider;

  private final Provider<DeviceRepository> deviceRepositoryProvider;

  private final Provider<Logger> loggerProvider;

  public EZActivatorViewModel_Factory(Provider<ActivateContext> activateContextProvider,
      Provider<EZActivator> ezActivatorProvider,
      Provider<DeviceRepository> deviceRepositoryProvider, Provider<Logger> loggerProvider) {
    this.activateContextProvider = activateContextProvider;
    this.ezActivatorProvider = ezActivatorProvider;
    this.deviceRepositoryProvider = deviceRepositoryProvider;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public EZActivatorViewModel get() {
    // Arguments are evaluated left to right, so the providers are asked in the order context,
    // activator, repository, logger. An exception from any of them stops the later calls and no
    // view model is returned.
    return newInstance(activateContextProvider.get(), ezActivatorProvider.get(), deviceRepositoryProvider.get(), loggerProvider.get());
  }

  public static EZActivatorViewModel_Factory create(
      Provider<ActivateContext> activateContextProvider,
      Provider<EZActivator> ezActivatorProvider,
      Provider<DeviceRepository> deviceRepositoryProvider, Provider<Logger> loggerProvider) {
    return new EZActivatorViewModel_Factory(activateContextProvider, ezActivatorProvider, deviceRepositoryProvider, loggerProvider);
  }

  public static EZActivatorViewModel newInstance(ActivateContext activateContext,
      EZActivator ezActivator, DeviceRepository deviceRepository, Logger logger) {
    return new EZActivatorViewModel(activateContext, ezActivator, deviceRepository, logger);
  }
}
