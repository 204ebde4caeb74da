/*
 * Builds UniBridgeService for Dagger from six providers: context, user repository, device
 * repository, activator, Gson and logger. The constructor and create() only store the providers.
 * Each get() call fetches one value from every provider and passes them to newInstance, which
 * calls the UniBridgeService constructor with the same argument order. newInstance also serves
 * callers that already hold all six dependencies.
 */
package com.elmevik.uniapp.bridge;

import android.content.Context;

import com.elmevik.activator.EZActivator;
import com.elmevik.iot.repository.DeviceRepository;
import com.elmevik.iot.repository.UserRepository;
import com.google.gson.Gson;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.slf4j.Logger;

public final class UniBridgeService_Factory implements Factory<UniBridgeService> {
  private final Provider<Context> contextProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<DeviceRepository> deviceRepositoryProvider;

  private final Provider<EZActivator> ezActivatorProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<Logger> loggerProvider;

  public UniBridgeService_Factory(Provider<Context> contextProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<DeviceRepository> deviceRepositoryProvider,
      Provider<EZActivator> ezActivatorProvider, Provider<Gson> gsonProvider,
      Provider<Logger> loggerProvider) {
    this.contextProvider = contextProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.deviceRepositoryProvider = deviceRepositoryProvider;
    this.ezActivatorProvider = ezActivatorProvider;
    this.gsonProvider = gsonProvider;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public UniBridgeService get() {
    // Providers are read left to right. If one throws, the providers after it are not called and
    // no service is built.
    return newInstance(contextProvider.get(), userRepositoryProvider.get(), deviceRepositoryProvider.get(), ezActivatorProvider.get(), gsonProvider.get(), loggerProvider.get());
  }

  public static UniBridgeService_Factory create(Provider<Context> contextProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<DeviceRepository> deviceRepositoryProvider,
      Provider<EZActivator> ezActivatorProvider, Provider<Gson> gsonProvider,
      Provider<Logger> loggerProvider) {
    return new UniBridgeService_Factory(contextProvider, userRepositoryProvider, deviceRepositoryProvider, ezActivatorProvider, gsonProvider, loggerProvider);
  }

  /**
   * No argument is checked here; the values go unchanged to the constructor, so any null handling
   * is left to UniBridgeService itself.
   */
  public static UniBridgeService newInstance(Context context, UserRepository userRepository,
      DeviceRepository deviceRepository, EZActivator ezActivator, Gson gson, Logger logger) {
    return new UniBridgeService(context, userRepository, deviceRepository, ezActivator, gson, logger);
  }
}
