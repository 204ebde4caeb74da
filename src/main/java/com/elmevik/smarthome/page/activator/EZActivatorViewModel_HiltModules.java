package com.elmevik.smarthome.page.activator;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class EZActivatorViewModel_HiltModules {
  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * This key must stay identical to the KeyModule.provide string. Both are the fully qualified
     * name of EZActivatorViewModel.
     */
    @Binds
    @IntoMap
    @StringKey("com.elmevik.smarthome.page.activator.EZActivatorViewModel")
    public abstract ViewModel binds(EZActivatorViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "com.elmevik.smarthome.page.activator.EZActivatorViewModel";
    }
  }

  private EZActivatorViewModel_HiltModules() {
  }
}
