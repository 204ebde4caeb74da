/*
 * Sets the logger field of a GTReceiveService: injectMembers asks the provider for a Logger and
 * passes it to the static injectLogger.
 */
package com.elmevik.push;

import dagger.MembersInjector;

import javax.inject.Provider;

import org.slf4j.Logger;

// Hilt 为 GTReceiveService 生成的成员注入器，将 Logger 实例注入到 Service 中
public final class GTReceiveService_MembersInjector implements MembersInjector<GTReceiveService> {
  // Logger 提供器
  private final Provider<Logger> loggerProvider;

  public GTReceiveService_MembersInjector(Provider<Logger> loggerProvider) {
    this.loggerProvider = loggerProvider;
  }

  public static MembersInjector<GTReceiveService> create(Provider<Logger> loggerProvider) {
    return new GTReceiveService_MembersInjector(loggerProvider);
  }

  @Override
  public void injectMembers(GTReceiveService instance) {
    // get() runs on every injection, so whether services share one Logger depends on how that
    // binding is scoped.
    injectLogger(instance, loggerProvider.get());
  }

  // 注入 Logger 字段
  public static void injectLogger(GTReceiveService instance, Logger logger) {
    instance.logger = logger;
  }
}
