/*
 * Hooks WifiSelectionViewModel into Hilt's view model lookup. BindsModule, in the
 * ViewModelComponent, binds the view model into a string-keyed map of ViewModel. KeyModule, in the
 * ActivityRetainedComponent, contributes the matching key string to the HiltViewModelMap key set.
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

public final class WifiSelectionViewModel_HiltModules {
  private WifiSelectionViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.elmevik.smarthome.page.activator.WifiSelectionViewModel")
    @HiltViewModelMap
    public abstract ViewModel binds(WifiSelectionViewModel vm);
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
      // This string has to equal the @StringKey value on BindsModule.binds, or the key set and the
      // map disagree.
      return "com.elmevik.smarthome.page.activator.WifiSelectionViewModel";
    }
  }
}
