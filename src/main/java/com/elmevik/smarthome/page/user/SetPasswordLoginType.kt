/*
 * A callback that writes the password login code (2) into a shared Int state, replacing any mode
 * set before.
 */
package com.elmevik.smarthome.page.user

import androidx.compose.runtime.MutableState

private class SetPasswordLoginType(
  private val loginType: MutableState<Int>,
) : () -> Unit {
  /* Switches login mode to password. */
  override fun invoke() {
    loginType.value = LoginType.PASSWORD
  }
}
