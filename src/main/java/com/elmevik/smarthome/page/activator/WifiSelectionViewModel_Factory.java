/*
 * Builds WifiSelectionViewModel objects from a single ActivateContext dependency. The factory
 * keeps one Provider. Each get() pulls a value from it and hands that value to newInstance(),
 * which calls the constructor directly. The static create() builds a new factory around whatever
 * provider it is given.
 */
package com.elmevik.smarthome.page.activator;

import com.elmevik.activator.entity.ActivateContext;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WifiSelectionViewModel_Factory implements Factory<WifiSelectionViewModel> {
  private final Provider<ActivateContext> activateContextProvider;

  public WifiSelectionViewModel_Factory(Provider<ActivateContext> activateContextProvider) {
    this.activateContextProvider = activateContextProvider;
  }

  @Override
  public WifiSelectionViewModel get() {
    return newInstance(activateContextProvider.get());
  }

  public static WifiSelectionViewModel_Factory create(
      Provider<ActivateContext> activateContextProvider) {
    return new WifiSelectionViewModel_Factory(activateContextProvider);
  }

  public static WifiSelectionViewModel newInstance(ActivateContext activateContext) {
    return new WifiSelectionViewModel(activateContext);
  }
}
