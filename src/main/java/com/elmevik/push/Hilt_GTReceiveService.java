/*
 * Gives GTReceiveService its injected fields. onCreate calls inject, which takes the service
 * component from a ServiceComponentManager that is made on first use, and casts that component to
 * the generated injector for this service.
 */
package com.elmevik.push;

import androidx.annotation.CallSuper;

import com.igexin.sdk.GTIntentService;

import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt 生成的 GTReceiveService 基类：onCreate 时由 ServiceC 注入
 * (@AndroidEntryPoint(GTIntentService::class))
 */
public abstract class Hilt_GTReceiveService extends GTIntentService implements GeneratedComponentManagerHolder {
  private volatile ServiceComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  private boolean injected = false;

  @CallSuper
  @Override
  public void onCreate() {
    // Injection runs before super.onCreate, so the fields are set before GTIntentService's own
    // start-up runs.
    inject();
    super.onCreate();
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  protected ServiceComponentManager createComponentManager() {
    return new ServiceComponentManager(this);
  }

  @Override
  public final ServiceComponentManager componentManager() {
    // Double-checked creation: the volatile read skips the lock once the manager exists, and the
    // inner check keeps two threads from each making one.
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  protected void inject() {
    // The flag turns any second call into a no-op.
    if (!injected) {
      injected = true;
      ((GTReceiveService_GeneratedInjector) this.generatedComponent()).injectGTReceiveService(UnsafeCasts.<GTReceiveService>unsafeCast(this));
    }
  }
}
