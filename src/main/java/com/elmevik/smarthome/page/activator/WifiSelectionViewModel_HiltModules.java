package com.elmevik.smarthome.page.activator;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class WifiSelectionViewModel_HiltModules {
  private WifiSelectionViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The key string must match the one KeyModule contributes, or the two bindings no longer pair
     * up.
     */
    @Binds
    @IntoMap
    @StringKey("com.elmevik.smarthome.page.activator.WifiSelectionViewModel")
    public abstract ViewModel binds(WifiSelectionViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Contributes the class's full name to the key set. Keep it identical to the map key above.
     */
    @Provides
    @IntoSet
    public static String provide() {
      return "com.elmevik.smarthome.page.activator.WifiSelectionViewModel";
    }
  }
}
