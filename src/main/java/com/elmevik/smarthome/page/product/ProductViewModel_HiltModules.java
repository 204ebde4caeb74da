package com.elmevik.smarthome.page.product;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class ProductViewModel_HiltModules {
  private ProductViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Must equal the string KeyModule contributes, the class's fully qualified name, or the two
     * bindings diverge.
     */
    @Binds
    @IntoMap
    @StringKey("com.elmevik.smarthome.page.product.ProductViewModel")
    public abstract ViewModel binds(ProductViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Keep this in sync with the map key when the class moves.
     */
    @Provides
    @IntoSet
    public static String provide() {
      return "com.elmevik.smarthome.page.product.ProductViewModel";
    }
  }
}
