package com.elmevik.smarthome.page.user

/**
 * Separate object from ThirdLoginNoopA, though both do nothing when invoked.
 */
private object ThirdLoginNoopB : () -> Unit by {} {
  /* No-op action placeholder. */
}
