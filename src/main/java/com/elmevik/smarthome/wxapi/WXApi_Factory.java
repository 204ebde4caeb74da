/*
 * Builds WXApi for Dagger from a Context provider and a Logger provider. create() wraps the
 * providers. get() takes one value from each provider per call and hands them to newInstance,
 * which calls the WXApi constructor.
 */
package com.elmevik.smarthome.wxapi;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.slf4j.Logger;

public final class WXApi_Factory implements Factory<WXApi> {
  private final Provider<Context> contextProvider;

  private final Provider<Logger> loggerProvider;

  public WXApi_Factory(Provider<Context> contextProvider, Provider<Logger> loggerProvider) {
    this.contextProvider = contextProvider;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public WXApi get() {
    // A new WXApi is constructed on every call; any reuse has to come from a scope on the binding
    // that uses this factory.
    return newInstance(contextProvider.get(), loggerProvider.get());
  }

  public static WXApi_Factory create(Provider<Context> contextProvider,
      Provider<Logger> loggerProvider) {
    return new WXApi_Factory(contextProvider, loggerProvider);
  }

  public static WXApi newInstance(Context context, Logger logger) {
    return new WXApi(context, logger);
  }
}
