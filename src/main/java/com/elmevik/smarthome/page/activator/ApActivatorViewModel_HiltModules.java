package com.elmevik.smarthome.page.activator;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class ApActivatorViewModel_HiltModules {
  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * This key must stay identical to the string KeyModule.provide returns. Both are the fully
     * qualified name of ApActivatorViewModel.
     */
    @Binds
    @IntoMap
    @StringKey("com.elmevik.smarthome.page.activator.ApActivatorViewModel")
    public abstract ViewModel binds(ApActivatorViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "com.elmevik.smarthome.page.activator.ApActivatorViewModel";
    }
  }

  private ApActivatorViewModel_HiltModules() {
  }
}
