/*
 * Creates OtaViewModel objects from an OtaRepository and an SLF4J Logger. The factory stores a
 * Provider for each. get() fetches the repository first, then the logger, and passes both to
 * newInstance(), which invokes the constructor. create() builds a new factory around the two
 * providers on every call.
 */
package com.elmevik.smarthome.page.ota;

import com.elmevik.iot.repository.OtaRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.slf4j.Logger;

public final class OtaViewModel_Factory implements Factory<OtaViewModel> {
  private final Provider<OtaRepository> otaRepositoryProvider;

  private final Provider<Logger> loggerProvider;

  public OtaViewModel_Factory(Provider<OtaRepository> otaRepositoryProvider,
      Provider<Logger> loggerProvider) {
    this.otaRepositoryProvider = otaRepositoryProvider;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public OtaViewModel get() {
    // Both providers are queried on every get(). Any scoping of the repository or logger comes
    // from their bindings, not from this factory.
    return newInstance(otaRepositoryProvider.get(), loggerProvider.get());
  }

  public static OtaViewModel_Factory create(Provider<OtaRepository> otaRepositoryProvider,
      Provider<Logger> loggerProvider) {
    return new OtaViewModel_Factory(otaRepositoryProvider, loggerProvider);
  }

  public static OtaViewModel newInstance(OtaRepository otaRepository, Logger logger) {
    return new OtaViewModel(otaRepository, logger);
  }
}
