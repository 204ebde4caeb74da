/*
 * Creates UserRepositoryImpl objects for Dagger from a Context, a Gson, a UserApi and an
 * IotContext. The factory holds one provider per dependency and resolves them only inside get, one
 * call each in the order the constructor lists them, then builds a fresh repository through
 * newInstance.
 */
package com.elmevik.iot.repository;

import android.content.Context;

import com.elmevik.iot.IotContext;
import com.elmevik.iot.api.UserApi;
import com.google.gson.Gson;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class UserRepositoryImpl_Factory implements Factory<UserRepositoryImpl> {
  private final Provider<Context> contextProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<UserApi> userApiProvider;

  private final Provider<IotContext> iotContextProvider;

  public UserRepositoryImpl_Factory(Provider<Context> contextProvider, Provider<Gson> gsonProvider,
      Provider<UserApi> userApiProvider, Provider<IotContext> iotContextProvider) {
    this.contextProvider = contextProvider;
    this.gsonProvider = gsonProvider;
    this.userApiProvider = userApiProvider;
    this.iotContextProvider = iotContextProvider;
  }

  @Override
  public UserRepositoryImpl get() {
    // Nothing here caches the result, so each get returns a new UserRepositoryImpl even if the
    // providers return shared instances.
    return newInstance(contextProvider.get(), gsonProvider.get(), userApiProvider.get(), iotContextProvider.get());
  }

  public static UserRepositoryImpl_Factory create(Provider<Context> contextProvider,
      Provider<Gson> gsonProvider, Provider<UserApi> userApiProvider,
      Provider<IotContext> iotContextProvider) {
    return new UserRepositoryImpl_Factory(contextProvider, gsonProvider, userApiProvider, iotContextProvider);
  }

  // Argument order must match the UserRepositoryImpl constructor; the four values are passed
  // through unchanged.
  public static UserRepositoryImpl newInstance(Context context, Gson gson, UserApi userApi,
      IotContext iotContext) {
    return new UserRepositoryImpl(context, gson, userApi, iotContext);
  }
}
