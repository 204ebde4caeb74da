/*
 * Supplies RouterContext objects: get and newInstance both call the no-argument constructor, so
 * each request gets a new instance. create always returns the single factory kept in the holder
 * class, built when first used.
 */
package com.elmevik.entity.context;

import dagger.internal.Factory;

/**
 * A {@link Factory} generating RouterContext.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class RouterContext_Factory implements Factory<RouterContext> {
  @Override
  public RouterContext get() {
    return newInstance();
  }

  public static RouterContext_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static RouterContext newInstance() {
    return new RouterContext();
  }

  private static final class InstanceHolder {
    private static final RouterContext_Factory INSTANCE = new RouterContext_Factory();
  }
}
