package com.elmevik.smarthome.page.user

private class ThirdLoginWxClick(
  private val wxLogin: () -> Unit,
) : () -> Unit {
  /* Invokes the WeChat login callback. */
  override fun invoke() {
    // Holding the callback lets the click handler stay a plain () -> Unit.
    wxLogin()
  }
}
