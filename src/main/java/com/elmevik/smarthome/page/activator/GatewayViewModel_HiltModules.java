package com.elmevik.smarthome.page.activator;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class GatewayViewModel_HiltModules {
  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * This key must equal the string from KeyModule.provide. Both name GatewayViewModel in full
     * and must change together.
     */
    @Binds
    @IntoMap
    @StringKey("com.elmevik.smarthome.page.activator.GatewayViewModel")
    public abstract ViewModel binds(GatewayViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "com.elmevik.smarthome.page.activator.GatewayViewModel";
    }
  }

  private GatewayViewModel_HiltModules() {
  }
}
