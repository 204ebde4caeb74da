/*
 * Builds DeviceRepositoryImpl objects for Dagger from four dependencies: a ProductApi, a
 * DeviceApi, an IotContext and an IotDataStore. The constructor only stores the providers. Nothing
 * is resolved until get, which reads each provider once, in constructor order, and passes the
 * results to newInstance. Every get call constructs a new repository.
 */
package com.elmevik.iot.repository;

import com.elmevik.iot.IotContext;
import com.elmevik.iot.api.DeviceApi;
import com.elmevik.iot.api.ProductApi;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class DeviceRepositoryImpl_Factory implements Factory<DeviceRepositoryImpl> {
  private final Provider<ProductApi> productApiProvider;

  private final Provider<DeviceApi> deviceApiProvider;

  private final Provider<IotContext> iotContextProvider;

  private final Provider<IotDataStore> iotDataStoreProvider;

  public DeviceRepositoryImpl_Factory(Provider<ProductApi> productApiProvider,
      Provider<DeviceApi> deviceApiProvider, Provider<IotContext> iotContextProvider,
      Provider<IotDataStore> iotDataStoreProvider) {
    this.productApiProvider = productApiProvider;
    this.deviceApiProvider = deviceApiProvider;
    this.iotContextProvider = iotContextProvider;
    this.iotDataStoreProvider = iotDataStoreProvider;
  }

  @Override
  public DeviceRepositoryImpl get() {
    // Because the providers are read here rather than at construction, the factory can be created
    // before its dependencies are available.
    return newInstance(productApiProvider.get(), deviceApiProvider.get(), iotContextProvider.get(), iotDataStoreProvider.get());
  }

  public static DeviceRepositoryImpl_Factory create(Provider<ProductApi> productApiProvider,
      Provider<DeviceApi> deviceApiProvider, Provider<IotContext> iotContextProvider,
      Provider<IotDataStore> iotDataStoreProvider) {
    return new DeviceRepositoryImpl_Factory(productApiProvider, deviceApiProvider, iotContextProvider, iotDataStoreProvider);
  }

  // Callers that already hold the four values can use this method directly and skip the providers.
  public static DeviceRepositoryImpl newInstance(ProductApi productApi, DeviceApi deviceApi,
      IotContext iotContext, IotDataStore iotDataStore) {
    return new DeviceRepositoryImpl(productApi, deviceApi, iotContext, iotDataStore);
  }
}
