/*
 * Registers OtaViewModel for Hilt's view model lookup. BindsModule, installed in the
 * ViewModelComponent, maps the class-name string to the OtaViewModel as a ViewModel. KeyModule,
 * installed in the ActivityRetainedComponent, contributes the same string to the HiltViewModelMap
 * key set.
 */
package com.elmevik.smarthome.page.ota;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class OtaViewModel_HiltModules {
  private OtaViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.elmevik.smarthome.page.ota.OtaViewModel")
    @HiltViewModelMap
    public abstract ViewModel binds(OtaViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      // Must match the @StringKey on BindsModule.binds character for character so the key resolves
      // to the bound view model.
      return "com.elmevik.smarthome.page.ota.OtaViewModel";
    }
  }
}
