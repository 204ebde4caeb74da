/*
 * Hands Dagger the Logger made by the LoggerProvider singleton. get and the static provideLogger
 * both call LoggerProvider.INSTANCE.provideLogger, and checkNotNullFromProvides throws instead of
 * letting a null Logger be injected. create returns one shared factory kept in a holder class,
 * built on first use.
 */
package com.elmevik.app.core.provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import org.slf4j.Logger;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class LoggerProvider_ProvideLoggerFactory implements Factory<Logger> {
  @Override
  public Logger get() {
    return provideLogger();
  }

  public static LoggerProvider_ProvideLoggerFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static Logger provideLogger() {
    return Preconditions.checkNotNullFromProvides(LoggerProvider.INSTANCE.provideLogger());
  }

  private static final class InstanceHolder {
    private static final LoggerProvider_ProvideLoggerFactory INSTANCE = new LoggerProvider_ProvideLoggerFactory();
  }
}
