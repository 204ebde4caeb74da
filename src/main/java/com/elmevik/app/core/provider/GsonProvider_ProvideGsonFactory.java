/*
 * Hands Dagger the Gson built by the GsonProvider singleton. get and the static provideGson both
 * call GsonProvider.INSTANCE.provideGson, and checkNotNullFromProvides throws instead of letting a
 * null Gson be injected. create returns one shared factory kept in a holder class.
 */
package com.elmevik.app.core.provider;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class GsonProvider_ProvideGsonFactory implements Factory<Gson> {
  @Override
  public Gson get() {
    return provideGson();
  }

  public static GsonProvider_ProvideGsonFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static Gson provideGson() {
    return Preconditions.checkNotNullFromProvides(GsonProvider.INSTANCE.provideGson());
  }

  private static final class InstanceHolder {
    private static final GsonProvider_ProvideGsonFactory INSTANCE = new GsonProvider_ProvideGsonFactory();
  }
}
