/*
 * Builds EZGuideViewModel instances for Dagger from an activation context provider. get() asks
 * that provider for a context on every call and passes it to newInstance, so each call produces a
 * new view model. newInstance accepts a context directly.
 */
package com.elmevik.smarthome.page.activator;

import com.elmevik.activator.entity.ActivateContext;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EZGuideViewModel_Factory implements Factory<EZGuideViewModel> {
  private final Provider<ActivateContext> activateContextProvider;

  public EZGuideViewModel_Factory(Provider<ActivateContext> activateContextProvider) {
    this.activateContextProvider = activateContextProvider;
  }

  @Override
  public EZGuideViewModel get() {
    return newInstance(activateContextProvider.get());
  }

  public static EZGuideViewModel_Factory create(
      Provider<ActivateContext> activateContextProvider) {
    return new EZGuideViewModel_Factory(activateContextProvider);
  }

  public static EZGuideViewModel newInstance(ActivateContext activateContext) {
    return new EZGuideViewModel(activateContext);
  }
}
