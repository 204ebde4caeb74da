package com.elmevik.smarthome.page.activator;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class ApGuideViewModel_HiltModules {
  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * This key must match the string in KeyModule.provide exactly. Moving or renaming
     * ApGuideViewModel requires updating both.
     */
    @Binds
    @IntoMap
    @StringKey("com.elmevik.smarthome.page.activator.ApGuideViewModel")
    public abstract ViewModel binds(ApGuideViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "com.elmevik.smarthome.page.activator.ApGuideViewModel";
    }
  }

  private ApGuideViewModel_HiltModules() {
  }
}
