/*
 * Supplies an OtaApi to Dagger. get reads the Retrofit from the stored provider on each call and
 * passes it to the static otaApi, which delegates to IotServiceProvider.INSTANCE.
 */
package com.elmevik.iot;

import com.elmevik.iot.api.OtaApi;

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
public final class IotServiceProvider_OtaApiFactory implements Factory<OtaApi> {
  private final Provider<Retrofit> retrofitProvider;

  public IotServiceProvider_OtaApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public OtaApi get() {
    return otaApi(retrofitProvider.get());
  }

  public static IotServiceProvider_OtaApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new IotServiceProvider_OtaApiFactory(retrofitProvider);
  }

  public static OtaApi otaApi(Retrofit retrofit) {
    // checkNotNullFromProvides throws when the module method returns null, so an OtaApi consumer
    // never receives null from here.
    return Preconditions.checkNotNullFromProvides(IotServiceProvider.INSTANCE.otaApi(retrofit));
  }
}
