package com.elmevik.smarthome.page.qrcode;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class QrDecodeViewModel_HiltModules {
  private QrDecodeViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * This map key must stay identical to the string returned by KeyModule.provide(). Both are the
     * fully qualified name of QrDecodeViewModel, so renaming or moving the class means editing
     * both literals.
     */
    @Binds
    @IntoMap
    @StringKey("com.elmevik.smarthome.page.qrcode.QrDecodeViewModel")
    public abstract ViewModel binds(QrDecodeViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "com.elmevik.smarthome.page.qrcode.QrDecodeViewModel";
    }
  }
}
