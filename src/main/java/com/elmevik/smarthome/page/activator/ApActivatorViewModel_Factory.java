/*
 * Builds ApActivatorViewModel instances for Dagger from four providers: the activation context,
 * the gateway activator, the device repository and an SLF4J logger. get() queries all four
 * providers on each call and hands the results to newInstance, so each call yields a new view
 * model. create() and the constructor only store the providers.
 */
package com.elmevik.smarthome.page.activator;

import com.elmevik.activator.GatewayActivator;
import com.elmevik.activator.entity.ActivateContext;
import com.elmevik.iot.repository.DeviceRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.slf4j.Logger;

public final class ApActivatorViewModel_Factory implements Factory<ApActivatorViewModel> {
  private final Provider<ActivateContext> activateContextProvider;

  private final Provider<GatewayActivator> gwActivatorProvider;

  private final Provider<DeviceRepository> deviceRepositoryProvider;

  private final Provider<Logger> loggerProvider;

  public ApActivatorViewModel_Factory(Provider<ActivateContext> activateContextProvider,
      Provider<GatewayActivator> gwActivatorProvider,
      Provider<DeviceRepository> deviceRepositoryProvider, Provider<Logger> loggerProvider) {
    this.activateContextProvider = activateContextProvider;
    this.gwActivatorProvider = gwActivatorProvider;
    this.deviceRepositoryProvider = deviceRepositoryProvider;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public ApActivatorViewModel get() {
    // Java evaluates arguments left to right, so the providers are asked in the order context,
    // activator, repository, logger. If one of them throws, the later ones are not asked and no
    // view model is built.
    return newInstance(activateContextProvider.get(), gwActivatorProvider.get(), deviceRepositoryProvider.get(), loggerProvider.get());
  }

  public static ApActivatorViewModel_Factory create(
      Provider<ActivateContext> activateContextProvider,
      Provider<GatewayActivator> gwActivatorProvider,
      Provider<DeviceRepository> deviceRepositoryProvider, Provider<Logger> loggerProvider) {
    return new ApActivatorViewModel_Factory(activateContextProvider, gwActivatorProvider, deviceRepositoryProvider, loggerProvider);
  }

  public static ApActivatorViewModel newInstance(ActivateContext activateContext,
      GatewayActivator gwActivator, DeviceRepository deviceRepository, Logger logger) {
    return new ApActivatorViewModel(activateContext, gwActivator, deviceRepository, logger);
  }
}
