/*
 * Fills six injected fields of a MainActivity, each from its own Provider held since construction.
 * injectMembers calls each provider's get() once per injection in a fixed order and passes the
 * value to a static setter. Those setters assign the field directly, so they can also be called
 * alone with values already in hand.
 */
package com.elmevik.smarthome;

import com.elmevik.activator.entity.ActivateContext;
import com.elmevik.entity.context.RouterContext;
import com.elmevik.iot.repository.UserRepository;
import com.elmevik.push.PushClient;
import com.elmevik.smarthome.txapi.TXApi;

import dagger.MembersInjector;

import javax.inject.Provider;

import org.slf4j.Logger;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<Logger> loggerProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<ActivateContext> activateContextProvider;

  private final Provider<RouterContext> routerContextProvider;

  private final Provider<PushClient> pushClientProvider;

  private final Provider<TXApi> txApiProvider;

  /**
   * The constructor only stores the six providers. No get() runs until injectMembers, so the
   * providers can exist before their values are available.
   */
  public MainActivity_MembersInjector(Provider<Logger> loggerProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<ActivateContext> activateContextProvider,
      Provider<RouterContext> routerContextProvider, Provider<PushClient> pushClientProvider,
      Provider<TXApi> txApiProvider) {
    this.loggerProvider = loggerProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.activateContextProvider = activateContextProvider;
    this.routerContextProvider = routerContextProvider;
    this.pushClientProvider = pushClientProvider;
    this.txApiProvider = txApiProvider;
  }

  public static MembersInjector<MainActivity> create(Provider<Logger> loggerProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<ActivateContext> activateContextProvider,
      Provider<RouterContext> routerContextProvider, Provider<PushClient> pushClientProvider,
      Provider<TXApi> txApiProvider) {
    return new MainActivity_MembersInjector(loggerProvider, userRepositoryProvider, activateContextProvider, routerContextProvider, pushClientProvider, txApiProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // Order matters when a provider fails: fields set before the throwing call stay set, and later
    // ones keep their old values. For example, if pushClientProvider.get() throws, logger,
    // userRepository, activateContext and routerContext are assigned while pushClient and txApi
    // are untouched.
    injectLogger(instance, loggerProvider.get());
    injectUserRepository(instance, userRepositoryProvider.get());
    injectActivateContext(instance, activateContextProvider.get());
    injectRouterContext(instance, routerContextProvider.get());
    injectPushClient(instance, pushClientProvider.get());
    injectTxApi(instance, txApiProvider.get());
  }

  /**
   * Each setter is a bare assignment with no null check, so a null value is stored as given.
   */
  public static void injectLogger(MainActivity instance, Logger logger) {
    instance.logger = logger;
  }

  public static void injectUserRepository(MainActivity instance, UserRepository userRepository) {
    instance.userRepository = userRepository;
  }

  public static void injectActivateContext(MainActivity instance,
      ActivateContext activateContext) {
    instance.activateContext = activateContext;
  }

  public static void injectRouterContext(MainActivity instance, RouterContext routerContext) {
    instance.routerContext = routerContext;
  }

  public static void injectPushClient(MainActivity instance, PushClient pushClient) {
    instance.pushClient = pushClient;
  }

  public static void injectTxApi(MainActivity instance, TXApi txApi) {
    instance.txApi = txApi;
  }
}
