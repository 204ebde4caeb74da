package com.elmevik.smarthome.page.user

/**
 * Separate object from ThirdLoginNoopB, though both do nothing when invoked.
 */
private object ThirdLoginNoopA : () -> Unit by {} {
  /* No-op action placeholder. */
}
