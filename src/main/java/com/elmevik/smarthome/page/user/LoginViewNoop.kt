package com.elmevik.smarthome.page.user

/**
 * Single shared instance; invoking it has no effect.
 */
internal object LoginViewNoop : () -> Unit by {} {
  /* No-op action placeholder. */
}
