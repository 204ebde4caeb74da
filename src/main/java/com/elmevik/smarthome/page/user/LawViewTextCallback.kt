/*
 * A String callback whose delegated empty lambda ignores every argument.
 */
package com.elmevik.smarthome.page.user

internal object LawViewTextCallback : (String) -> Unit by {} {
  /* No-op callback. */
}
