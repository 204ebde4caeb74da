package com.elmevik.smarthome.page.activator;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class EZGuideViewModel_HiltModules {
  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * This key must match the KeyModule.provide string exactly. Renaming EZGuideViewModel requires
     * changing both.
     */
    @Binds
    @IntoMap
    @StringKey("com.elmevik.smarthome.page.activator.EZGuideViewModel")
    public abstract ViewModel binds(EZGuideViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "com.elmevik.smarthome.page.activator.EZGuideViewModel";
    }
  }

  private EZGuideViewModel_HiltModules() {
  }
}
