package com.elmevik.smarthome.page.user

private class InvokeSmsCodeAction(
  private val getSmsCode: () -> Unit,
) : () -> Unit {
  /* Delegates to the SMS getter. */
  override fun invoke() {
    // Takes a function instead of the view model, so any getter can be passed in.
    getSmsCode()
  }
}
