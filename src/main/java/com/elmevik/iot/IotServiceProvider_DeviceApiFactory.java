/*
 * Supplies a DeviceApi to Dagger. get takes a Retrofit from the stored provider and passes it to
 * the static deviceApi, which asks IotServiceProvider.INSTANCE to build the API from it.
 */
package com.elmevik.iot;

import com.elmevik.iot.api.DeviceApi;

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
public final class IotServiceProvider_DeviceApiFactory implements Factory<DeviceApi> {
  private final Provider<Retrofit> retrofitProvider;

  public IotServiceProvider_DeviceApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public DeviceApi get() {
    return deviceApi(retrofitProvider.get());
  }

  public static IotServiceProvider_DeviceApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new IotServiceProvider_DeviceApiFactory(retrofitProvider);
  }

  public static DeviceApi deviceApi(Retrofit retrofit) {
    // checkNotNullFromProvides turns a null from the module method into an exception, so null is
    // never injected as a DeviceApi.
    return Preconditions.checkNotNullFromProvides(IotServiceProvider.INSTANCE.deviceApi(retrofit));
  }
}
