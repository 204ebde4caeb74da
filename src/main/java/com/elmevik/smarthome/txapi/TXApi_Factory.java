/*
 * Builds TXApi for Dagger from a Context provider and a Logger provider. create() wraps the
 * providers. get() takes one value from each provider per call and hands them to newInstance,
 * which calls the TXApi constructor.
 */
package com.elmevik.smarthome.txapi;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.slf4j.Logger;

public final class TXApi_Factory implements Factory<TXApi> {
  private final Provider<Context> contextProvider;

  private final Provider<Logger> loggerProvider;

  public TXApi_Factory(Provider<Context> contextProvider, Provider<Logger> loggerProvider) {
    this.contextProvider = contextProvider;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public TXApi get() {
    // A new TXApi is constructed on every call; any reuse has to come from a scope on the binding
    // that uses this factory.
    return newInstance(contextProvider.get(), loggerProvider.get());
  }

  public static TXApi_Factory create(Provider<Context> contextProvider,
      Provider<Logger> loggerProvider) {
    return new TXApi_Factory(contextProvider, loggerProvider);
  }

  public static TXApi newInstance(Context context, Logger logger) {
    return new TXApi(context, logger);
  }
}
