/*
 * Builds QrDecodeViewModel instances for Dagger. The constructor stores one Provider per
 * dependency. Each get() call then pulls a value from all five providers and passes them to
 * newInstance, which calls the view model constructor. create() is the static entry point that
 * wraps the providers. newInstance lets a caller that already holds the dependencies skip the
 * providers. The factory keeps no state besides the providers, so whether a dependency is reused
 * or rebuilt depends only on that provider's scope.
 */
package com.elmevik.smarthome.page.qrcode;

import android.content.Context;

import com.elmevik.activator.EZActivator;
import com.elmevik.activator.entity.ActivateContext;
import com.elmevik.iot.repository.DeviceRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.slf4j.Logger;

public final class QrDecodeViewModel_Factory implements Factory<QrDecodeViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<ActivateContext> activateContextProvider;

  private final Provider<EZActivator> ezActivatorProvider;

  private final Provider<DeviceRepository> deviceRepositoryProvider;

  private final Provider<Logger> loggerProvider;

  public QrDecodeViewModel_Factory(Provider<Context> contextProvider,
      Provider<ActivateContext> activateContextProvider,
      Provider<EZActivator> ezActivatorProvider,
      Provider<DeviceRepository> deviceRepositoryProvider, Provider<Logger> loggerProvider) {
    this.contextProvider = contextProvider;
    this.activateContextProvider = activateContextProvider;
    this.ezActivatorProvider = ezActivatorProvider;
    this.deviceRepositoryProvider = deviceRepositoryProvider;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public QrDecodeViewModel get() {
    // Providers are queried in argument order: context, activate context, activator, device
    // repository, logger. If any provider throws, construction stops before the view model exists.
    return newInstance(contextProvider.get(), activateContextProvider.get(), ezActivatorProvider.get(), deviceRepositoryProvider.get(), loggerProvider.get());
  }

  public static QrDecodeViewModel_Factory create(Provider<Context> contextProvider,
      Provider<ActivateContext> activateContextProvider,
      Provider<EZActivator> ezActivatorProvider,
      Provider<DeviceRepository> deviceRepositoryProvider, Provider<Logger> loggerProvider) {
    return new QrDecodeViewModel_Factory(contextProvider, activateContextProvider, ezActivatorProvider, deviceRepositoryProvider, loggerProvider);
  }

  /**
   * The arguments are passed straight to the constructor in the same order, with no checks added
   * here.
   */
  public static QrDecodeViewModel newInstance(Context context, ActivateContext activateContext,
      EZActivator ezActivator, DeviceRepository deviceRepository, Logger logger) {
    return new QrDecodeViewModel(context, activateContext, ezActivator, deviceRepository, logger);
  }
}
