package com.elmevik.smarthome.page.activator;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class SubActivatorViewModel_HiltModules {
  private SubActivatorViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * This map key must equal the string KeyModule adds to the set: the view model's fully
     * qualified class name.
     */
    @Binds
    @IntoMap
    @StringKey("com.elmevik.smarthome.page.activator.SubActivatorViewModel")
    public abstract ViewModel binds(SubActivatorViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Renaming or moving the class means updating both strings together.
     */
    @Provides
    @IntoSet
    public static String provide() {
      return "com.elmevik.smarthome.page.activator.SubActivatorViewModel";
    }
  }
}
