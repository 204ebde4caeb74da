/*
 * Supplies the Retrofit that the DeviceApi, OtaApi, ProductApi and UserApi factories take as
 * input. get pulls an IotContext, a Logger and a Gson from the three stored providers, in that
 * order, and hands them to IotServiceProvider.INSTANCE.iotRetrofit. The providers are stored as
 * given and only read when get runs.
 */
package com.elmevik.iot;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import org.slf4j.Logger;

import retrofit2.Retrofit;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class IotServiceProvider_IotRetrofitFactory implements Factory<Retrofit> {
  private final Provider<IotContext> configsProvider;

  private final Provider<Logger> loggerProvider;

  private final Provider<Gson> gsonProvider;

  public IotServiceProvider_IotRetrofitFactory(Provider<IotContext> configsProvider,
      Provider<Logger> loggerProvider, Provider<Gson> gsonProvider) {
    this.configsProvider = configsProvider;
    this.loggerProvider = loggerProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public Retrofit get() {
    return iotRetrofit(configsProvider.get(), loggerProvider.get(), gsonProvider.get());
  }

  public static IotServiceProvider_IotRetrofitFactory create(
      Provider<IotContext> configsProvider, Provider<Logger> loggerProvider,
      Provider<Gson> gsonProvider) {
    return new IotServiceProvider_IotRetrofitFactory(configsProvider, loggerProvider, gsonProvider);
  }

  public static Retrofit iotRetrofit(IotContext configs, Logger logger, Gson gson) {
    // A null from iotRetrofit fails here with an exception rather than being injected as the
    // Retrofit.
    return Preconditions.checkNotNullFromProvides(IotServiceProvider.INSTANCE.iotRetrofit(configs, logger, gson));
  }
}
