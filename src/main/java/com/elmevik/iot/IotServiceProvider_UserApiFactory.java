/*
 * Supplies a UserApi to Dagger. Each get call reads a Retrofit from the stored provider and passes
 * it to the static userApi, which delegates to IotServiceProvider.INSTANCE.
 */
package com.elmevik.iot;

import com.elmevik.iot.api.UserApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class IotServiceProvider_UserApiFactory implements Factory<UserApi> {
  private final Provider<Retrofit> retrofitProvider;

  public IotServiceProvider_UserApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public UserApi get() {
    return userApi(retrofitProvider.get());
  }

  public static IotServiceProvider_UserApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new IotServiceProvider_UserApiFactory(retrofitProvider);
  }

  public static UserApi userApi(Retrofit retrofit) {
    // A null result from the module method is rejected here with an exception instead of being
    // injected as the UserApi.
    return Preconditions.checkNotNullFromProvides(IotServiceProvider.INSTANCE.userApi(retrofit));
  }
}
