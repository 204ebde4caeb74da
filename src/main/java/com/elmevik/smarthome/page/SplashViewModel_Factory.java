/*
 * Builds SplashViewModel instances for Dagger from two providers, one for the user repository and
 * one for the router context. get() asks both providers for a value on every call and passes them
 * to newInstance, so each call constructs a new view model. create() and the constructor only
 * store the providers.
 */
package com.elmevik.smarthome.page;

import com.elmevik.entity.context.RouterContext;
import com.elmevik.iot.repository.UserRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SplashViewModel_Factory implements Factory<SplashViewModel> {
  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<RouterContext> routerContextProvider;

  public SplashViewModel_Factory(Provider<UserRepository> userRepositoryProvider,
      Provider<RouterContext> routerContextProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
    this.routerContextProvider = routerContextProvider;
  }

  @Override
  public SplashViewModel get() {
    return newInstance(userRepositoryProvider.get(), routerContextProvider.get());
  }

  public static SplashViewModel_Factory create(
      Provider<UserRepository> userRepositoryProvider,
      Provider<RouterContext> routerContextProvider) {
    return new SplashViewModel_Factory(userRepositoryProvider, routerContextProvider);
  }

  /**
   * Takes ready objects instead of providers, so code that already holds the dependencies can
   * build the view model without a factory.
   */
  public static SplashViewModel newInstance(UserRepository userRepository,
      RouterContext routerContext) {
    return new SplashViewModel(userRepository, routerContext);
  }
}
