/*
 * Builds LoginViewModel for Dagger from three providers: the user repository, WXApi and TXApi.
 * create() wraps the providers. get() fetches one value from each provider on every call, in that
 * order, and passes them to newInstance, which calls the constructor. newInstance can also be
 * called directly with ready dependencies.
 */
package com.elmevik.smarthome.page.user;

import com.elmevik.iot.repository.UserRepository;
import com.elmevik.smarthome.txapi.TXApi;
import com.elmevik.smarthome.wxapi.WXApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LoginViewModel_Factory implements Factory<LoginViewModel> {
  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<WXApi> wxApiProvider;

  private final Provider<TXApi> txApiProvider;

  public LoginViewModel_Factory(Provider<UserRepository> userRepositoryProvider,
      Provider<WXApi> wxApiProvider, Provider<TXApi> txApiProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
    this.wxApiProvider = wxApiProvider;
    this.txApiProvider = txApiProvider;
  }

  @Override
  public LoginViewModel get() {
    // Because WXApi and TXApi are fetched on every call, two view models share an instance only if
    // those providers are scoped to return the same one.
    return newInstance(userRepositoryProvider.get(), wxApiProvider.get(), txApiProvider.get());
  }

  public static LoginViewModel_Factory create(Provider<UserRepository> userRepositoryProvider,
      Provider<WXApi> wxApiProvider, Provider<TXApi> txApiProvider) {
    return new LoginViewModel_Factory(userRepositoryProvider, wxApiProvider, txApiProvider);
  }

  public static LoginViewModel newInstance(UserRepository userRepository, WXApi wxApi,
      TXApi txApi) {
    return new LoginViewModel(userRepository, wxApi, txApi);
  }
}
