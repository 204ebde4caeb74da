/*
 * Drives a four-step password reset: phone entry, a hint screen, SMS code entry, then the new
 * password. The UI reads and writes the Compose state fields. The methods validate input, call
 * UserRepository and advance step on success, or toast the server message on failure. The calls
 * must come in order: navSmsCode sends a code and starts the countdown, navPassword verifies it
 * and stores the returned check code, and setPassword submits that code with the new password.
 */
package com.elmevik.smarthome.page.user

import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elmevik.app.core.app.toastShow
import com.elmevik.app.core.util.matchesPassword
import com.elmevik.app.core.util.matchesPhone
import com.elmevik.entity.ao.PasswordSetAO
import com.elmevik.iot.repository.UserRepository
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

@HiltViewModel
class ForgetPasswordViewModel @Inject constructor(
    private val userRepository: UserRepository,
) : ViewModel() {

    /**
     * Holds one of the STEP_ constants defined below.
     */
    val step: MutableState<Int> = mutableStateOf(STEP_PHONE)
    val phone: MutableState<String> = mutableStateOf("")
    val smsCode: MutableState<String> = mutableStateOf("")
    val password: MutableState<String> = mutableStateOf("")
    val confirmPassword: MutableState<String> = mutableStateOf("")
    /**
     * Seconds left before a resend; it shows 60 at first but only counts down once startCountdown
     * runs.
     */
    val countdown: MutableState<Int> = mutableStateOf(60)

    /**
     * Token returned by checkSmsCode; it stays null until verification succeeds and is sent inside
     * PasswordSetAO.
     */
    private var _checkCode: String? = null
    /**
     * Tracks the single running countdown, so a restart or stop can cancel it.
     */
    private var _countdownJob: Job? = null

    companion object {
        const val STEP_PHONE = 0
        const val STEP_HINT = 1
        const val STEP_SMS = 2
        const val STEP_PASSWORD = 3
    }

    fun navPhone() {
        step.value = STEP_PHONE
    }

    /**
     * Checks the phone format locally only; nothing is sent here.
     */
    fun navHint() {
        if (!phone.value.matchesPhone()) {
            toastShow("手机号码格式不正确，请检查")
            return
        }
        step.value = STEP_HINT
    }

    /**
     * The phone is captured before launching, so the number sent is the one that passed validation
     * even if the field changes meanwhile.
     */
    fun navSmsCode() {
        val phoneValue = phone.value
        if (!phoneValue.matchesPhone()) {
            toastShow("手机号码格式不正确，请检查")
            return
        }
        viewModelScope.launch {
            val ro = userRepository.getSmsCode(phoneValue)
            if (ro.isSuccess) {
                smsCode.value = ""
                step.value = STEP_SMS
                startCountdown()
            } else {
                ro.msg?.let { toastShow(it) }
            }
        }
    }

    /**
     * Resends the code from the SMS step without changing the step or clearing the typed code.
     */
    fun getSmsCode() {
        val phoneValue = phone.value
        if (!phoneValue.matchesPhone()) {
            toastShow("手机号码格式不正确，请检查")
            return
        }
        viewModelScope.launch {
            val ro = userRepository.getSmsCode(phoneValue)
            if (ro.isSuccess) {
                startCountdown()
            } else {
                ro.msg?.let { toastShow(it) }
            }
        }
    }

    /**
     * Cancels any earlier loop first so two loops never decrement together; with count 60 the
     * value reaches 0 after about 60 one-second ticks.
     */
    private fun startCountdown(count: Int = 60) {
        _countdownJob?.cancel()
        _countdownJob = viewModelScope.launch {
            countdown.value = count

            while (countdown.value > 0) {
                delay(1000)
                ensureActive()
                countdown.value--
            }
        }
    }

    private fun stopCountdown() {
        _countdownJob?.cancel()
        _countdownJob = null
    }

    /**
     * The SMS code is not validated locally; the server result alone decides whether the flow
     * advances.
     */
    fun navPassword() {
        viewModelScope.launch {
            val ro = userRepository.checkSmsCode(phone.value, smsCode.value)
            if (ro.isSuccess) {
                _checkCode = ro.data
                step.value = STEP_PASSWORD
                stopCountdown()
            } else {
                ro.msg?.let { toastShow(it) }
            }
        }
    }

    /**
     * The match check runs before the password rule, so a mismatch is reported even when both
     * entries also break the rule.
     */
    fun setPassword(navLogin: () -> Unit) {
        if (password.value != confirmPassword.value) {
            toastShow("两次输入的密码不一致")
            return
        } else if (!password.value.matchesPassword()) {
            toastShow("密码不符合规则，请重新输入")
            return
        }
        viewModelScope.launch {
            val ao = PasswordSetAO(phone.value, password.value, _checkCode)
            val ro = userRepository.setPassword(ao)
            if (ro.isSuccess) {
                toastShow("密码重置成功")
                navLogin()
            } else {
                ro.msg?.let { toastShow(it) }
            }
        }
    }
}
