/*
 * Holds the login screen's state and actions: SMS-code login, password login, WeChat/QQ login, and
 * registration followed by setting a password. The UI reads the Compose state fields, and the
 * actions write back to them. Each action checks its input, calls UserRepository inside
 * viewModelScope, then updates loginResult, step, loginType or the shared dialog fields. The
 * code-request and login actions first require agree; if it is false they save themselves in
 * _doNext, and agreeAndNext runs them again. A third-party auth result is kept in _authEvent so a
 * later SMS login can bind it to the account.
 */
package com.elmevik.smarthome.page.user

import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elmevik.app.core.app.toastShow
import com.elmevik.app.core.util.matchesPassword
import com.elmevik.app.core.util.matchesPhone
import com.elmevik.entity.ao.PasswordSetAO
import com.elmevik.entity.event.LogoutEvent
import com.elmevik.iot.repository.UserRepository
import com.elmevik.smarthome.auth.AuthApi
import com.elmevik.smarthome.auth.AuthEvent
import com.elmevik.smarthome.txapi.TXApi
import com.elmevik.smarthome.widget.AlertDialogButton
import com.elmevik.smarthome.wxapi.WXApi
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

@HiltViewModel
class LoginViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val wxApi: WXApi,
    private val txApi: TXApi
) : ViewModel() {

    init {
        // The local token is cleared before LogoutEvent is posted, so anything handling that event
        // already finds no stored token.
        viewModelScope.launch {
            // 清除token
            userRepository.clearTokenFromLocal()
            EventBus.getDefault().post(LogoutEvent())
        }
    }

    // 登录方式
    val loginType = mutableStateOf(LoginType.SMS)

    // 第三方登录需要的数据 (可能为null)
    private var _authEvent: AuthEvent? = null // 内部维护
    /**
     * The flow stage as the code sets it: 0 is the start, 1 means a code was sent, 2 means
     * registration succeeded; the register error dialog can reset it to 0.
     */
    val step = mutableStateOf(0)
    val phone = mutableStateOf("")
    val smsCode = mutableStateOf("")
    val password = mutableStateOf("")

    /**
     * This handle lets startCountdown cancel a countdown that is still running before it starts a
     * new one, so two loops never decrement the same counter.
     */
    private var _countdownJob: Job? = null
    val countdown = mutableStateOf(60)

    // 登录结果
    val loginResult = mutableStateOf(false)

    // 是否已同意协议
    val agree = mutableStateOf(false)
    val showLaw = mutableStateOf(false)
    /**
     * Only the most recent blocked action is kept; a second blocked call replaces the first.
     */
    private var _doNext: (() -> Unit)? = null

    fun getSmsCode() {
        if (!agree.value) {
            showLawDialog { getSmsCode() }
            return
        }

        // The value is read once, so the request uses the same number that passed the format
        // check.
        val phoneValue = phone.value
        if (!phoneValue.matchesPhone()) {
            toastShow("手机号码格式不正确，请检查")
            return
        }

        viewModelScope.launch {
            val ro = userRepository.getSmsCode(phoneValue)

            if (ro.isSuccess) {
                step.value = 1
                startCountdown()
            } else {
                // A failure without a message gives the user no feedback at all.
                ro.msg?.let { toastShow(it) }
            }
        }
    }

    fun loginBySmsCode() {
        if (!agree.value) {
            showLawDialog { loginBySmsCode() }
            return
        }

        // Only an empty code is rejected here; whether the code is correct is left to the server's
        // result.
        if (smsCode.value.isEmpty()) {
            toastShow("验证码错误，请重新输入")
            return
        }
        viewModelScope.launch {
            val ro = userRepository.loginBySmsCode(phone.value, smsCode.value)
            if (!ro.isSuccess) {
                toastShow(ro)
                return@launch
            }
            // The countdown stops only after a successful login, so a wrong code leaves the resend
            // timer running.
            stopCountdown()
            // 绑定第三方账号
            if (_authEvent != null) {
                userRepository.bindWithAuth(
                    type = _authEvent!!.type,
                    appId = _authEvent!!.appId,
                    code = _authEvent!!.code
                )
            }

            loginResult.value = true
        }
    }

    fun loginByPassword() {
        if (!agree.value) {
            showLawDialog { loginByPassword() }
            return
        }

        val phoneValue = phone.value
        if (!phoneValue.matchesPhone()) {
            toastShow("手机号码格式不正确，请检查")
            return
        }

        val passwordValue = password.value
        if (passwordValue.isEmpty()) {
            toastShow("请输入密码")
            return
        }
        viewModelScope.launch {
            val ro = userRepository.loginByPassword(phoneValue, passwordValue)
            if (ro.isSuccess) {
                loginResult.value = true
            } else {
                toastShow(ro)
            }
        }
    }

    /**
     * 微信登录
     */
    fun wxLogin() {
        if (!agree.value) {
            showLawDialog { wxLogin() }
            return
        }
        authLogin(wxApi)
    }

    /**
     * QQ登录
     */
    fun qqLogin() {
        if (!agree.value) {
            showLawDialog { qqLogin() }
            return
        }
        authLogin(txApi)
    }

    private fun authLogin(authApi: AuthApi) {
        viewModelScope.launch {
            val authRo = authApi.requestAuth()
            // A failed auth, or one without data, leaves loginRo null, and none of the when
            // branches below shows anything.
            val loginRo = if (authRo?.isSuccess == true && authRo.data != null) {
                _authEvent = authRo.data
                userRepository.loginByAuth(_authEvent!!.type, _authEvent!!.appId, _authEvent!!.code)
            } else {
                null
            }


            when {
                loginRo?.isSuccess == true -> {
                    // 登录成功了
                    loginResult.value = true
                }

                // Code 1 switches the screen to THIRD login, where a successful loginBySmsCode
                // then binds the stored _authEvent.
                loginRo?.code == 1 -> {
                    if (_authEvent != null) {
                        // 获取的auth信息成功了 转到关联账号页面
                        loginType.value = LoginType.THIRD
                    }
                }

                loginRo != null -> {
                    // 如果都不是 那就可能是登陆失败了
                    toastShow(loginRo)
                }
            }
        }
    }

    /**
     * Only records the retry and raises the flag; the UI is expected to show the agreement dialog
     * while showLaw is true.
     */
    private fun showLawDialog(onAgree: () -> Unit) {
        showLaw.value = true
        _doNext = onAgree
    }

    fun agreeAndNext() {
        agree.value = true
        showLaw.value = false
        // agree is set first, so the replayed action passes its own agree check instead of opening
        // the dialog again.
        if (_doNext != null) _doNext!!()
        _doNext = null
    }

    /**
     * With the default 60, the value is set to 60 and then drops by 1 about once a second, so the
     * loop ends at 0 after about 60 seconds.
     */
    private fun startCountdown(count: Int = 60) {
        _countdownJob?.cancel()
        _countdownJob = viewModelScope.launch {
            countdown.value = count
            while (countdown.value > 0) {
                delay(1000L)
                // If the job was cancelled during the wait, this throws before the decrement, so a
                // cancelled countdown never changes the value.
                ensureActive()
                countdown.value--
            }
        }
    }

    private fun stopCountdown() {
        _countdownJob?.cancel()
        _countdownJob = null
    }


    fun getSmsCodeForRegister() {
        if (!agree.value) {
            showLawDialog { getSmsCodeForRegister() }
            return
        }

        val phoneValue = phone.value
        if (!phoneValue.matchesPhone()) {
            toastShow("手机号码格式不正确，请检查")
            return
        }

        viewModelScope.launch {
            val ro = userRepository.getSmsCodeForRegister(phoneValue)
            if (ro.isSuccess) {
                step.value = 1
                startCountdown()
            } else {
                // On failure, the dialog's confirm button sends the user to password login at step
                // 0, and its dismiss button leaves the screen as it is.
                dialogTitle.value = null
                dialogMessage.value = ro.message()
                dialogButtons.clear()
                dialogButtons.add(AlertDialogButton.dismiss())
                dialogButtons.add(AlertDialogButton.confirm {
                    loginType.value = LoginType.PASSWORD
                    step.value = 0
                })
                dialogShow.value = true
            }
        }
    }

    /**
     * Nothing is checked here: no agree, format or empty check, so the current phone and smsCode
     * values are sent as they are.
     */
    fun registerUser() {
        viewModelScope.launch {
            val ro = userRepository.registerUser(phone.value, smsCode.value)
            if (ro.isSuccess) {
                step.value = 2
            } else {
                dialogTitle.value = "提示"
                dialogMessage.value = ro.message()
                dialogButtons.clear()
                dialogButtons.add(AlertDialogButton.confirm())
                dialogShow.value = true
            }
        }
    }


    /**
     * On success this calls loginByPassword with the same phone and password fields, so that
     * call's agree and phone checks run again before logging in.
     */
    fun setPassword() {
        viewModelScope.launch {
            if (!password.value.matchesPassword()) {
                dialogTitle.value = "提示"
                dialogMessage.value = "密码不符合规则，请重新输入"
                dialogButtons.clear()
                dialogButtons.add(AlertDialogButton.confirm())
                dialogShow.value = true
                return@launch
            }
            val ao = PasswordSetAO(phone = phone.value, password = password.value)
            val ro = userRepository.setPassword(ao)
            if (ro.isSuccess) {
                // 登录
                loginByPassword()
            } else {
                dialogTitle.value = "提示"
                dialogMessage.value = ro.message()
                dialogButtons.clear()
                dialogButtons.add(AlertDialogButton.confirm())
                dialogShow.value = true
            }
        }
    }


    /**
     * registerUser, setPassword and getSmsCodeForRegister share these dialog fields; each one
     * fills the title, message and buttons before it sets dialogShow to true.
     */
    val dialogShow = mutableStateOf(false)
    val dialogTitle = mutableStateOf<String?>(null)
    val dialogMessage = mutableStateOf<String?>(null)
    /**
     * Each use clears the list before adding buttons, so buttons from an earlier dialog never
     * carry over.
     */
    var dialogButtons: SnapshotStateList<AlertDialogButton> = mutableStateListOf<AlertDialogButton>()
}
