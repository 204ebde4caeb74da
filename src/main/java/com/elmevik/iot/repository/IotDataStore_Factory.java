/*
 * Creates IotDataStore objects for Dagger from an Android Context. get reads the Context from the
 * stored provider on each call and passes it to newInstance, so every call produces a separate
 * IotDataStore around whatever Context the provider returns.
 */
package com.elmevik.iot.repository;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class IotDataStore_Factory implements Factory<IotDataStore> {
  private final Provider<Context> contextProvider;

  public IotDataStore_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public IotDataStore get() {
    return newInstance(contextProvider.get());
  }

  public static IotDataStore_Factory create(Provider<Context> contextProvider) {
    return new IotDataStore_Factory(contextProvider);
  }

  public static IotDataStore newInstance(Context context) {
    return new IotDataStore(context);
  }
}
