/*
 * Builds GatewayServer objects for Dagger from a Gson and a Logger. The constructor and create
 * only store the two providers, and no values are fetched until get is called.
 */
package com.elmevik.activator.lan;

import com.google.gson.Gson;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.slf4j.Logger;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class GatewayServer_Factory implements Factory<GatewayServer> {
  private final Provider<Gson> gsonProvider;

  private final Provider<Logger> loggerProvider;

  public GatewayServer_Factory(Provider<Gson> gsonProvider, Provider<Logger> loggerProvider) {
    this.gsonProvider = gsonProvider;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public GatewayServer get() {
    // Each call reads both providers, Gson first and Logger second, and constructs a new
    // GatewayServer from them.
    return newInstance(gsonProvider.get(), loggerProvider.get());
  }

  public static GatewayServer_Factory create(Provider<Gson> gsonProvider,
      Provider<Logger> loggerProvider) {
    return new GatewayServer_Factory(gsonProvider, loggerProvider);
  }

  public static GatewayServer newInstance(Gson gson, Logger logger) {
    return new GatewayServer(gson, logger);
  }
}
