/*
 * Supplies a ProductApi to Dagger. get takes the Retrofit from the stored provider and passes it
 * to the static productApi, which asks IotServiceProvider.INSTANCE to create the API from that
 * Retrofit.
 */
package com.elmevik.iot;

import com.elmevik.iot.api.ProductApi;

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
public final class IotServiceProvider_ProductApiFactory implements Factory<ProductApi> {
  private final Provider<Retrofit> retrofitProvider;

  public IotServiceProvider_ProductApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ProductApi get() {
    return productApi(retrofitProvider.get());
  }

  public static IotServiceProvider_ProductApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new IotServiceProvider_ProductApiFactory(retrofitProvider);
  }

  public static ProductApi productApi(Retrofit retrofit) {
    // checkNotNullFromProvides throws if the module method returns null, so a ProductApi consumer
    // never receives null from this factory.
    return Preconditions.checkNotNullFromProvides(IotServiceProvider.INSTANCE.productApi(retrofit));
  }
}
