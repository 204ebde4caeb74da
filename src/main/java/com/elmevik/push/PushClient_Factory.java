/*
 * Builds PushClient objects from a Context provider and a Logger provider: get() pulls one of each
 * and hands them to newInstance, which calls the PushClient constructor.
 */
package com.elmevik.push;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.slf4j.Logger;

public final class PushClient_Factory implements Factory<PushClient> {
  private final Provider<Context> contextProvider;

  private final Provider<Logger> loggerProvider;

  public PushClient_Factory(Provider<Context> contextProvider, Provider<Logger> loggerProvider) {
    this.contextProvider = contextProvider;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public PushClient get() {
    // Nothing is cached here, and every get() constructs a new PushClient, so any sharing must
    // come from scoping applied around this factory.
    return newInstance(contextProvider.get(), loggerProvider.get());
  }

  public static PushClient_Factory create(Provider<Context> contextProvider,
      Provider<Logger> loggerProvider) {
    return new PushClient_Factory(contextProvider, loggerProvider);
  }

  public static PushClient newInstance(Context context, Logger logger) {
    return new PushClient(context, logger);
  }
}
