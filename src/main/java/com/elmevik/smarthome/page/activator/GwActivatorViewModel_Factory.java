/*
 * Builds GwActivatorViewModel instances for Dagger from four providers: the activation context,
 * the gateway activator, the device repository and an SLF4J logger. Every get() call queries all
 * four providers and hands the results to newInstance, which constructs a new view model. create()
 * and the constructor just keep the providers for later calls.
 */
package com.elmevik.smarthome.page.activator;

import com.elmevik.activator.GatewayActivator;
import com.elmevik.activator.entity.ActivateContext;
import com.elmevik.iot.repository.DeviceRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.slf4j.Logger;

public final class GwActivatorViewModel_Factory implements Factory<GwActivatorViewModel> {
  private final Provider<ActivateContext> activateContextProvider;

  private final Provider<GatewayActivator> gwActivatorProvider;

  private final Provider<DeviceRepository> deviceRepositoryProvider;

  private final Provider<Logger> loggerProvider;

  public GwActivatorViewModel_Factory(Provider<ActivateContext> activateContextProvider,
      Provider<GatewayActivator> gwActivatorProvider,
      Provider<DeviceRepository> deviceRepositoryProvider, Provider<Logger> loggerProvider) {
    this.activateContextProvider = activateContextProvider;
    this.gwActivatorProvider = gwActivatorProvider;
    this.deviceRepositoryProvider = deviceRepositoryProvider;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public GwActivatorViewModel get() {
    // Left-to-right argument evaluation fixes the order context, activator, repository, logger. If
    // a provider throws, the providers after it are skipped and no view model is built.
    return newInstance(activateContextProvider.get(), gwActivatorProvider.get(), deviceRepositoryProvider.get(), loggerProvider.get());
  }

  public static GwActivatorViewModel_Factory create(
      Provider<ActivateContext> activateContextProvider,
      Provider<GatewayActivator> gwActivatorProvider,
      Provider<DeviceRepository> deviceRepositoryProvider, Provider<Logger> loggerProvider) {
    return new GwActivatorViewModel_Factory(activateContextProvider, gwActivatorProvider, deviceRepositoryProvider, loggerProvider);
  }

  public static GwActivatorViewModel newInstance(ActivateContext activateContext,
      GatewayActivator gwActivator, DeviceRepository deviceRepository, Logger logger) {
    return new GwActivatorViewModel(activateContext, gwActivator, deviceRepository, logger);
  }
}
