/*
 * Registers EZActivatorViewModel with Hilt under one string key, the view model's fully qualified
 * class name. BindsModule, in the view model component, binds the view model into the qualified
 * ViewModel map with that key. KeyModule, in the activity-retained component, adds the same string
 * to the key set.
 */
package com.elmevik.smarthome.page.activator;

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

public final class EZActivatorViewModel_HiltModules {
  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.elmevik.smarthome.page.activator.EZActivatorViewModel")
    @HiltViewModelMap
    public abstract ViewModel binds(EZActivatorViewModel vm);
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
      // Must match the StringKey on BindsModule character for character.
      return "com.elmevik.smarthome.page.activator.EZActivatorViewModel";
    }
  }

  private EZActivatorViewModel_HiltModules() {
  }
}
