package com.elmevik.smarthome.page;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

/**
 * 注册splash vm
 */
public final class SplashViewModel_HiltModules {
  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * This map key must equal the string KeyModule.provide returns. Renaming or moving
     * SplashViewModel means changing both strings together.
     */
    @Binds
    @IntoMap
    @StringKey("com.elmevik.smarthome.page.SplashViewModel")
    public abstract ViewModel binds(SplashViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "com.elmevik.smarthome.page.SplashViewModel";
    }
  }

  private SplashViewModel_HiltModules() {
  }
}
