/*
 * A callback that empties the shared phone text state whenever it is invoked.
 */
package com.elmevik.smarthome.page.user

import androidx.compose.runtime.MutableState

private class ClearPhoneAction(
  private val phone: MutableState<String>,
) : () -> Unit {
  /* Clears the phone input. */
  override fun invoke() {
    phone.value = ""
  }
}
