/*
 * Builds ForgetPasswordViewModel for Dagger from a single UserRepository provider. create() wraps
 * the provider, and get() fetches a repository on each call and passes it to newInstance, which
 * invokes the constructor.
 */
package com.elmevik.smarthome.page.user;

import com.elmevik.iot.repository.UserRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ForgetPasswordViewModel_Factory implements Factory<ForgetPasswordViewModel> {
  private final Provider<UserRepository> userRepositoryProvider;

  public ForgetPasswordViewModel_Factory(Provider<UserRepository> userRepositoryProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
  }

  @Override
  public ForgetPasswordViewModel get() {
    // Each call asks the provider again, so every view model gets whatever instance that
    // provider's scope yields.
    return newInstance(userRepositoryProvider.get());
  }

  public static ForgetPasswordViewModel_Factory create(
      Provider<UserRepository> userRepositoryProvider) {
    return new ForgetPasswordViewModel_Factory(userRepositoryProvider);
  }

  public static ForgetPasswordViewModel newInstance(UserRepository userRepository) {
    return new ForgetPasswordViewModel(userRepository);
  }
}
