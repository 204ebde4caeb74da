package com.elmevik.smarthome.page.user

/**
 * Private singleton that does nothing when invoked, usable as a default callback.
 */
private object SmsCodeInputNoop : () -> Unit by {} {
  /* No-op trigger for SMS code input. */
}
