/*
 * Runs a four-screen password reset flow inside one composable: phone entry, a notice that a code
 * will be sent, four-digit SMS code entry, and entry of a new password. ForgetPasswordPage reads
 * the view model's step and shows one screen for it, and passes each screen the view model's
 * MutableState holders and nav methods. The child views only write into those states and call the
 * callbacks; they keep no state of their own. On every screen after the first, both the title-bar
 * back and the system back call the nav method for the preceding step. The first screen's back
 * leaves the page.
 */
package com.elmevik.smarthome.page.user

import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.elmevik.app.core.util.maskPhone
import com.elmevik.smarthome.widget.TitleBar

/**
 * 忘记登录授权密码
 */
@Composable
fun ForgetPasswordPage(
    navController: NavController,
) {

    // If the composition has no back-dispatcher owner, the elvis operator falls through to
    // popBackStack. If a dispatcher exists, onBackPressed returns Unit, which is non-null, so only
    // the dispatcher is used.
    val dispatcher = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher
    val navBack : () -> Unit = {
        dispatcher?.onBackPressed() ?: navController.popBackStack()
    }

    // The view model comes from hiltViewModel rather than being created here, so its step and
    // input states are not reset on recomposition.
    val viewModel = hiltViewModel<ForgetPasswordViewModel>()

    // Only the branch for the current step is composed, so only that branch's BackHandler is
    // active. A step value matching none of the four constants shows an empty page.
    when (viewModel.step.value) {
        // This step installs no BackHandler, so system back goes through the default dispatcher
        // and leaves the page, the same as the title-bar navBack.
        ForgetPasswordViewModel.STEP_PHONE -> {
            //step 0 输入手机号
            PhoneInputView(
                state = viewModel.phone,
                navBack = navBack,
                navNext = viewModel::navHint,
            )
        }
        ForgetPasswordViewModel.STEP_HINT -> {
            //step 1 提示认证
            BackHandler(true) {
                // Enabled with true, this handler takes system back away from the dispatcher while
                // this step is shown, so back goes to the phone step instead of closing the page.
                viewModel.navPhone()
            }
            HintView(
                phone = viewModel.phone.value,
                navBack = viewModel::navPhone,
                navNext = viewModel::navSmsCode,
            )
        }
        ForgetPasswordViewModel.STEP_SMS -> {
            //step 2 短信认证
            BackHandler(true) {
                // This handler keeps system back consistent with the title-bar navBack below,
                // which also calls navHint.
                viewModel.navHint()
            }
            SmsInputView(
                phone = viewModel.phone.value,
                state = viewModel.smsCode,
                countDownState = viewModel.countdown,
                getSmsCode = viewModel::getSmsCode,
                navBack = viewModel::navHint,
                navNext = viewModel::navPassword,
            )
        }
        ForgetPasswordViewModel.STEP_PASSWORD -> {
            //step 3 重置密码
            BackHandler(true) {
                // System back here calls navSmsCode, the same method the title-bar navBack uses.
                viewModel.navSmsCode()
            }
            PasswordInputView(
                password = viewModel.password,
                confirmPassword = viewModel.confirmPassword,
                navBack = viewModel::navSmsCode,
            ) {
                // navLogin pops the NavController directly rather than using the dispatcher path,
                // because this step's BackHandler would catch a dispatcher back press.
                viewModel.setPassword(navLogin = {navController.popBackStack()})
            }

        }
    }
}

/**
 * 步骤0 输入手机号
 */
@Composable
private fun PhoneInputView(
    state: MutableState<String>,
    navBack: () -> Unit,
    navNext: () -> Unit,
) {
    // The Column itself has no padding, so each child adds its own 24.dp horizontal padding.
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        TitleBar(
            "重置密码",
            navBack = navBack,
        )

        Text("请输入注册的账号",
            modifier = Modifier
                .padding(vertical = 48.dp)
                .padding(horizontal = 24.dp),
            color = MaterialTheme.colorScheme.onBackground,
            fontSize = 28.sp,
            style =  MaterialTheme.typography.titleLarge,
        )

        // The single-argument PhoneInputView overload receives the view model's phone state. The
        // value typed there is the one HintView and SmsInputView later pass through maskPhone.
        PhoneInputView(state)
        // 下一步
        Button(
            onClick = navNext,
            modifier = Modifier
                .padding(top = 64.dp)
                .padding(horizontal = 24.dp)
                .fillMaxWidth()
                .height(46.dp),
            shape = MaterialTheme.shapes.small,
        ) { Text("下一步") }
    }
}

/**
 * 步骤1 验证提示
 */
@Composable
private fun HintView(
    phone: String,
    navBack: () -> Unit,
    navNext: () -> Unit,
) {
    // Unlike the other steps, this Column applies the 24.dp horizontal padding once for all its
    // children, so the title bar is inset as well.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        TitleBar(
            "米立账号安全验证",
            navBack = navBack,
        )

        Text("为确认身份，我们仍需验证您的安全手机",
            modifier = Modifier
                .padding(top = 48.dp),
            color = MaterialTheme.colorScheme.onBackground,
            style =  MaterialTheme.typography.titleSmall,
        )

        // The phone is never shown raw here; it is always passed through maskPhone first.
        Text("点击获取验证码，将会发送一条带有验证码的信息至手机 ${maskPhone(phone)}",
            modifier = Modifier
                .padding(top = 24.dp),
            color = MaterialTheme.colorScheme.onSecondaryContainer,
            style =  MaterialTheme.typography.bodyMedium,
        )

        // 下一步
        Button(
            onClick = navNext,
            modifier = Modifier
                .padding(top = 96.dp)
                .fillMaxWidth()
                .height(46.dp),
            shape = MaterialTheme.shapes.small,
        ) { Text("获取验证码") }
    }
}

/**
 * 步骤2 短信验证
 */
@Composable
private fun SmsInputView(
    phone: String,
    state: MutableState<String>,
    countDownState: MutableState<Int>,
    getSmsCode: () -> Unit,
    navBack: () -> Unit,
    navNext: () -> Unit,
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // An empty title leaves only the back action in the title bar.
        TitleBar(
            "",
            navBack = navBack,
        )

        Text("输入验证码",
            modifier = Modifier
                .padding(top = 48.dp)
                .padding(horizontal = 24.dp),
            color = MaterialTheme.colorScheme.onBackground,
            fontSize = 28.sp,
            style =  MaterialTheme.typography.titleLarge,
        )

        // The countdown value is shown as seconds after the masked number. When it reaches 0, the
        // resend link below appears.
        Text("已发送短信验证码至${maskPhone(phone)}(${countDownState.value}s)",
            modifier = Modifier
                .padding(top = 8.dp)
                .padding(horizontal = 24.dp),
            color = MaterialTheme.colorScheme.onSecondaryContainer,
            style =  MaterialTheme.typography.bodyMedium,
        )

        // The onValueChange lambda is remembered with state and navNext as keys, so a new lambda
        // is built only when one of them changes.
        BasicTextField(
            value = state.value,
            onValueChange = remember(state, navNext) {
                { code: String ->
                    if (code.length <= 4) {
                        state.value = code
                        // navNext fires as soon as the fourth character lands. If the user deletes
                        // a digit and types it again, navNext fires again.
                        if (state.value.length == 4) {
                            navNext.invoke()
                        }
                    }
                }
            },
            modifier = Modifier
                .padding(start = 24.dp, top = 24.dp, end =  24.dp)
                .fillMaxWidth()
                .height(72.dp),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            decorationBox = {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top,
                ) {
                    // The decoration lambda never calls the inner text field it is given, so these
                    // four boxes are the only visible text. For a value of "27", boxes 0 and 1
                    // show "2" and "7" with a primary-colored border, and boxes 2 and 3 stay
                    // empty.
                    for (i in 0 until 4) {
                        if (i < state.value.length) {
                            Box(
                                modifier = Modifier.size(72.dp)
                                    .clip(RoundedCornerShape(8.dp))
                                    .border(
                                        1.dp,
                                        MaterialTheme.colorScheme.primary,
                                        RoundedCornerShape(8.dp),
                                    )
                                    .background(MaterialTheme.colorScheme.secondaryContainer),
                                contentAlignment = Alignment.TopStart,
                            ) {
                                Text(
                                    modifier = Modifier.align(Alignment.Center),
                                    text = state.value[i].toString(),
                                    fontSize = 24.sp,
                                    fontWeight = FontWeight.Bold,
                                )
                            }
                        } else {
                            Box(modifier = Modifier.size(72.dp)
                                .clip(RoundedCornerShape(8.dp))
                                .background(MaterialTheme.colorScheme.secondaryContainer)
                            )
                        }
                    }
                }
            },
            singleLine = true,
            )

        // The resend link exists only while the countdown is exactly 0. The click lambda is
        // remembered against getSmsCode.
        if (countDownState.value == 0) {
            Text("重新获取验证码", modifier = Modifier
                .padding(top = 16.dp)
                .padding(horizontal = 24.dp)
                .align(Alignment.CenterHorizontally)
                .clickable(onClick = remember(getSmsCode) { { getSmsCode() } }),
                color = MaterialTheme.colorScheme.primary,
                style =  MaterialTheme.typography.bodyMedium,
            )
        }
    }
}

/**
 * 步骤3 重置密码
 */
@Composable
private fun PasswordInputView(
    password: MutableState<String>,
    confirmPassword: MutableState<String>,
    navBack: () -> Unit,
    navNext: () -> Unit,
) {
    // This four-parameter function is a different overload from the one-argument PasswordInputView
    // it calls for each field.
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        TitleBar(
            "重置密码",
            navBack = navBack,
        )

        Text("请重设您的账号密码",
            modifier = Modifier
                .padding(top = 48.dp)
                .padding(horizontal = 24.dp),
            color = MaterialTheme.colorScheme.onBackground,
            style =  MaterialTheme.typography.titleLarge,
        )

        Text("请输入密码",
            modifier = Modifier
                .padding(top = 48.dp)
                .padding(horizontal = 24.dp),
            color = MaterialTheme.colorScheme.onBackground,
            style =  MaterialTheme.typography.bodyMedium,
        )

        // password holds the new password and confirmPassword its confirmation, each drawn by the
        // one-argument PasswordInputView overload.
        PasswordInputView(password)

        Text("请再次输入密码",
            modifier = Modifier
                .padding(top = 24.dp)
                .padding(horizontal = 24.dp),
            color = MaterialTheme.colorScheme.onBackground,
            style =  MaterialTheme.typography.bodyMedium,
        )

        PasswordInputView(confirmPassword)

        // The hint states the length and character rule. This function does not check the rule or
        // compare the two fields; the confirm button passes straight to navNext.
        Text("密码长度6-20个字符，包含字母（区分大小写）和数字",
            modifier = Modifier
                .padding(top = 8.dp)
                .padding(horizontal = 24.dp),
            color = MaterialTheme.colorScheme.primary,
            style =  MaterialTheme.typography.labelSmall,
        )

        // 确认
        Button(
            onClick = navNext,
            modifier = Modifier
                .padding(top = 64.dp)
                .padding(horizontal = 24.dp)
                .fillMaxWidth()
                .height(46.dp),
            shape = MaterialTheme.shapes.small,
        ) { Text("确认") }
    }
}
