package com.elmevik.smarthome.page.ota;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class OtaViewModel_HiltModules {
  private OtaViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The StringKey must match the name provided by KeyModule below. Both equal the class's full
     * name.
     */
    @Binds
    @IntoMap
    @StringKey("com.elmevik.smarthome.page.ota.OtaViewModel")
    public abstract ViewModel binds(OtaViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Update this together with the map key if the class is renamed or moved.
     */
    @Provides
    @IntoSet
    public static String provide() {
      return "com.elmevik.smarthome.page.ota.OtaViewModel";
    }
  }
}
