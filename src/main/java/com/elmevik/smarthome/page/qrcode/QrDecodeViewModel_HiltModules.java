/*
 * Registers QrDecodeViewModel with Hilt's view model lookup, keyed by its fully qualified class
 * name as a string. BindsModule is installed in the view model component and puts the instance
 * into the map under that name. KeyModule is installed in the activity-retained component and adds
 * the same name to the key set.
 */
package com.elmevik.smarthome.page.qrcode;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class QrDecodeViewModel_HiltModules {
  private QrDecodeViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.elmevik.smarthome.page.qrcode.QrDecodeViewModel")
    @HiltViewModelMap
    public abstract ViewModel binds(QrDecodeViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "com.elmevik.smarthome.page.qrcode.QrDecodeViewModel";
    }
  }
}
