/*
 * Fills the wxApi field of a WXEntryActivity from a WXApi provider. injectMembers fetches a value
 * and delegates to injectWxApi, which assigns the field directly.
 */
package com.elmevik.smarthome.wxapi;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WXEntryActivity_MembersInjector implements MembersInjector<WXEntryActivity> {
  private final Provider<WXApi> wxApiProvider;

  public WXEntryActivity_MembersInjector(Provider<WXApi> wxApiProvider) {
    this.wxApiProvider = wxApiProvider;
  }

  public static MembersInjector<WXEntryActivity> create(Provider<WXApi> wxApiProvider) {
    return new WXEntryActivity_MembersInjector(wxApiProvider);
  }

  @Override
  public void injectMembers(WXEntryActivity instance) {
    // Fetches a new value on each injection, so each activity instance gets what the provider
    // yields at that moment.
    injectWxApi(instance, wxApiProvider.get());
  }

  public static void injectWxApi(WXEntryActivity instance, WXApi wxApi) {
    // Assigns the field directly, so wxApi must be visible to this package and is unset until
    // injection runs.
    instance.wxApi = wxApi;
  }
}
