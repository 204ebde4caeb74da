/*
 * Supplies ActivateContext objects: get and the static newInstance each call the no-argument
 * constructor, so every request gets a new object. create hands out one shared factory kept in a
 * holder class, built on first use.
 */
package com.elmevik.activator.entity;

import dagger.internal.Factory;

/**
 * A {@link Factory} generating ActivateContext.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class ActivateContext_Factory implements Factory<ActivateContext> {
  @Override
  public ActivateContext get() {
    return newInstance();
  }

  public static ActivateContext_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ActivateContext newInstance() {
    return new ActivateContext();
  }

  private static final class InstanceHolder {
    private static final ActivateContext_Factory INSTANCE = new ActivateContext_Factory();
  }
}
