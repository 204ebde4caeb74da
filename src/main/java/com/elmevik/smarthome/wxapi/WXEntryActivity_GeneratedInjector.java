/*
 * Declares the method a component uses to inject a WXEntryActivity.
 */
package com.elmevik.smarthome.wxapi;

public interface WXEntryActivity_GeneratedInjector {
  void injectWXEntryActivity(WXEntryActivity wXEntryActivity);
}
