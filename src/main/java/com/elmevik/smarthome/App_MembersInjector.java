/*
 * Fills the logger and uniBridgeService fields of an App: injectMembers asks each provider for a
 * value and hands it to the matching static setter, logger first.
 */
package com.elmevik.smarthome;

import com.elmevik.uniapp.bridge.UniBridgeService;

import dagger.MembersInjector;

import javax.inject.Provider;

import org.slf4j.Logger;

public final class App_MembersInjector implements MembersInjector<App> {
  private final Provider<Logger> loggerProvider;

  private final Provider<UniBridgeService> uniBridgeServiceProvider;

  public App_MembersInjector(Provider<Logger> loggerProvider,
      Provider<UniBridgeService> uniBridgeServiceProvider) {
    this.loggerProvider = loggerProvider;
    this.uniBridgeServiceProvider = uniBridgeServiceProvider;
  }

  public static MembersInjector<App> create(Provider<Logger> loggerProvider,
      Provider<UniBridgeService> uniBridgeServiceProvider) {
    return new App_MembersInjector(loggerProvider, uniBridgeServiceProvider);
  }

  @Override
  public void injectMembers(App instance) {
    injectLogger(instance, loggerProvider.get());
    // If this provider throws, logger has already been assigned while uniBridgeService keeps its
    // previous value, since the two setters run one after the other.
    injectUniBridgeService(instance, uniBridgeServiceProvider.get());
  }

  public static void injectLogger(App instance, Logger logger) {
    instance.logger = logger;
  }

  public static void injectUniBridgeService(App instance, UniBridgeService uniBridgeService) {
    instance.uniBridgeService = uniBridgeService;
  }
}
