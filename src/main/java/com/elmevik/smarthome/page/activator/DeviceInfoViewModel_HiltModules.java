package com.elmevik.smarthome.page.activator;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class DeviceInfoViewModel_HiltModules {
  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * This key must equal the string KeyModule.provide returns. Both carry the fully qualified
     * DeviceInfoViewModel name and must change together.
     */
    @Binds
    @IntoMap
    @StringKey("com.elmevik.smarthome.page.activator.DeviceInfoViewModel")
    public abstract ViewModel binds(DeviceInfoViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "com.elmevik.smarthome.page.activator.DeviceInfoViewModel";
    }
  }

  private DeviceInfoViewModel_HiltModules() {
  }
}
