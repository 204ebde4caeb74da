/*
 * Gives App its injected fields from the singleton component. The component manager builds that
 * component through the supplier, and onCreate injects App before BaseApp's start-up runs.
 */
package com.elmevik.smarthome;

import androidx.annotation.CallSuper;

import com.elmevik.app.core.app.BaseApp;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt 生成的 App 基类：持有 SingletonC 组件，并在 onCreate 前注入 App
 * (@HiltAndroidApp(BaseApp::class))
 */
public abstract class Hilt_App extends BaseApp implements GeneratedComponentManagerHolder {
  private boolean injected = false;

  /**
   * The manager is final and made with the object, so componentManager never returns null.
   */
  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
    @Override
    public Object get() {
      // The component is built with this application as its application context.
      return DaggerApp_HiltComponents_SingletonC.builder()
          .applicationContextModule(new ApplicationContextModule(Hilt_App.this))
          .build();
    }
  });

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  @CallSuper
  @Override
  public void onCreate() {
    // Injecting first means BaseApp's onCreate already sees App's fields set.
    hiltInternalInject();
    super.onCreate();
  }

  protected void hiltInternalInject() {
    // Guards against injecting twice if hiltInternalInject is called again.
    if (!injected) {
      injected = true;
      ((App_GeneratedInjector) generatedComponent()).injectApp(UnsafeCasts.<App>unsafeCast(this));
    }
  }
}
