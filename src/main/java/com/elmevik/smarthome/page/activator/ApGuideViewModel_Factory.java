/*
 * Builds ApGuideViewModel instances for Dagger from an Android Context provider. get() asks the
 * provider for a Context on every call and passes it to newInstance, so each call makes a new view
 * model.
 */
package com.elmevik.smarthome.page.activator;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ApGuideViewModel_Factory implements Factory<ApGuideViewModel> {
  private final Provider<Context> contextProvider;

  public ApGuideViewModel_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ApGuideViewModel get() {
    return newInstance(contextProvider.get());
  }

  public static ApGuideViewModel_Factory create(Provider<Context> contextProvider) {
    return new ApGuideViewModel_Factory(contextProvider);
  }

  public static ApGuideViewModel newInstance(Context context) {
    return new ApGuideViewModel(context);
  }
}
