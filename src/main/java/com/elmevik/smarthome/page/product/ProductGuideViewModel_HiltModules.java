package com.elmevik.smarthome.page.product;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class ProductGuideViewModel_HiltModules {
  private ProductGuideViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The map key has to equal the string KeyModule adds, so the view model is found by that name.
     */
    @Binds
    @IntoMap
    @StringKey("com.elmevik.smarthome.page.product.ProductGuideViewModel")
    public abstract ViewModel binds(ProductGuideViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The same fully qualified name as the map key. Change both strings together.
     */
    @Provides
    @IntoSet
    public static String provide() {
      return "com.elmevik.smarthome.page.product.ProductGuideViewModel";
    }
  }
}
