package com.elmevik.smarthome.page.user

/**
 * Wraps getSmsCode so it can be passed wherever a () -> Unit is expected.
 */
private class SendSmsCodeRef(
  private val viewModel: LoginViewModel,
) : () -> Unit {
  /* Dispatches to the SMS getter. */
  override fun invoke(): Unit = viewModel.getSmsCode()
}
