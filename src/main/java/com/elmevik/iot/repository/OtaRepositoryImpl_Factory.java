/*
 * Creates OtaRepositoryImpl objects for Dagger from an Android Context and an OtaApi. The two
 * providers are kept as given. get resolves the Context first and the OtaApi second, then
 * constructs a new repository through newInstance.
 */
package com.elmevik.iot.repository;

import android.content.Context;

import com.elmevik.iot.api.OtaApi;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class OtaRepositoryImpl_Factory implements Factory<OtaRepositoryImpl> {
  private final Provider<Context> contextProvider;

  private final Provider<OtaApi> otaApiProvider;

  public OtaRepositoryImpl_Factory(Provider<Context> contextProvider,
      Provider<OtaApi> otaApiProvider) {
    this.contextProvider = contextProvider;
    this.otaApiProvider = otaApiProvider;
  }

  @Override
  public OtaRepositoryImpl get() {
    return newInstance(contextProvider.get(), otaApiProvider.get());
  }

  // create and the public constructor do the same thing; create is the static entry point to it.
  public static OtaRepositoryImpl_Factory create(Provider<Context> contextProvider,
      Provider<OtaApi> otaApiProvider) {
    return new OtaRepositoryImpl_Factory(contextProvider, otaApiProvider);
  }

  public static OtaRepositoryImpl newInstance(Context context, OtaApi otaApi) {
    return new OtaRepositoryImpl(context, otaApi);
  }
}
