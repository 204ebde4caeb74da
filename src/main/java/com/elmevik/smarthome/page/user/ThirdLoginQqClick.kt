package com.elmevik.smarthome.page.user

private class ThirdLoginQqClick(
  private val qqLogin: () -> Unit,
) : () -> Unit {
  /* Invokes the QQ login callback. */
  override fun invoke() {
    // Forwards to qqLogin unchanged; the click carries no arguments to pass.
    qqLogin()
  }
}
