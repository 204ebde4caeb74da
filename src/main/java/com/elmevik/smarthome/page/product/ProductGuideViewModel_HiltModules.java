/*
 * Makes ProductGuideViewModel available to Hilt's view model lookup. BindsModule, installed in the
 * ViewModelComponent, binds the view model into a ViewModel map under its class-name string.
 * KeyModule, in the ActivityRetainedComponent, adds the same string to the HiltViewModelMap key
 * set.
 */
package com.elmevik.smarthome.page.product;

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

public final class ProductGuideViewModel_HiltModules {
  private ProductGuideViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.elmevik.smarthome.page.product.ProductGuideViewModel")
    @HiltViewModelMap
    public abstract ViewModel binds(ProductGuideViewModel vm);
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
      // Keep this literal identical to the @StringKey on BindsModule.binds. A mismatch would leave
      // the key without a bound view model.
      return "com.elmevik.smarthome.page.product.ProductGuideViewModel";
    }
  }
}
