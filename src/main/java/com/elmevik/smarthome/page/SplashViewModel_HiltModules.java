/*
 * Registers SplashViewModel with Hilt through two modules that share one string key, the view
 * model's fully qualified class name. BindsModule, in the view model component, puts the view
 * model into the qualified ViewModel map under that key. KeyModule, in the activity-retained
 * component, adds the same string to the key set.
 */
package com.elmevik.smarthome.page;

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

/**
 * 注册splash vm
 */
public final class SplashViewModel_HiltModules {
  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.elmevik.smarthome.page.SplashViewModel")
    @HiltViewModelMap
    public abstract ViewModel binds(SplashViewModel vm);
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
      // Must stay identical to the map key on BindsModule, or the key set names an entry the map
      // does not hold.
      return "com.elmevik.smarthome.page.SplashViewModel";
    }
  }

  private SplashViewModel_HiltModules() {
  }
}
