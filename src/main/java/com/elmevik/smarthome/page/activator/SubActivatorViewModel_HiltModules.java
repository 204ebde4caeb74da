/*
 * Registers SubActivatorViewModel with Hilt's view model lookup in two halves. BindsModule,
 * installed in the ViewModelComponent, puts the view model into a map under its class-name string.
 * KeyModule, installed in the ActivityRetainedComponent, adds that same string to the key set that
 * Hilt consults.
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

public final class SubActivatorViewModel_HiltModules {
  private SubActivatorViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.elmevik.smarthome.page.activator.SubActivatorViewModel")
    @HiltViewModelMap
    public abstract ViewModel binds(SubActivatorViewModel vm);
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
      // This literal must stay identical to the @StringKey on BindsModule.binds. Otherwise the key
      // set and the view model map would not match.
      return "com.elmevik.smarthome.page.activator.SubActivatorViewModel";
    }
  }
}
