/*
 * Supplies the IotContext returned by IotContextInjector.INSTANCE.iotContext(). The factory itself
 * is a single instance held in a nested holder class.
 */
package com.elmevik.smarthome;

import com.elmevik.iot.IotContext;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class IotContextInjector_IotContextFactory implements Factory<IotContext> {
  @Override
  public IotContext get() {
    return iotContext();
  }

  public static IotContextInjector_IotContextFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static IotContext iotContext() {
    // checkNotNullFromProvides throws if iotContext() returns null, so a null never enters the
    // graph.
    return Preconditions.checkNotNullFromProvides(IotContextInjector.INSTANCE.iotContext());
  }

  private static final class InstanceHolder {
    private static final IotContextInjector_IotContextFactory INSTANCE = new IotContextInjector_IotContextFactory();
  }
}
