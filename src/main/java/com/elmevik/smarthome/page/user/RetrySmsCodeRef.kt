package com.elmevik.smarthome.page.user

/**
 * Identical to SendSmsCodeRef; both call getSmsCode with no guard of their own.
 */
private class RetrySmsCodeRef(
  private val viewModel: LoginViewModel,
) : () -> Unit {
  /* Dispatches to the SMS getter. */
  override fun invoke(): Unit = viewModel.getSmsCode()
}
