/*
 * Draws the phone registration flow as one of three stages inside a column, chosen from
 * loginVM.step: stage 0 takes the phone number and asks for an SMS code, stage 1 takes the code,
 * and stage 2 takes a password. The view keeps no state of its own. Every input, the countdown,
 * the agreement flag and the dialog fields live in LoginViewModel; the view reads them and calls
 * its methods. This view only ever moves step back to 0, and any forward move is left to those
 * view model calls. One alert dialog is drawn after whichever stage is shown.
 */
package com.elmevik.smarthome.page.user

import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.elmevik.app.core.util.maskPhone
import com.elmevik.smarthome.router.navWeb
import com.elmevik.smarthome.widget.AlertDialog
import com.elmevik.smarthome.widget.TitleBar

/**
 * The ColumnScope receiver is what makes Modifier.weight and align(Alignment.CenterHorizontally)
 * available to the children below.
 */
@Composable
fun ColumnScope.RegisterView(
    navController: NavController,
    loginVM: LoginViewModel,
) {
    // The dispatcher can be null when no owner is provided. When it exists, the title bar's back
    // arrow goes through it and so reaches the BackHandler registered for the current step.
    // Otherwise the arrow just pops the nav back stack.
    val dispatcher = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher
    TitleBar(title = "",
        navBack = {
            if (dispatcher != null) dispatcher.onBackPressed() else navController.popBackStack()
        }
    )
    // Reading step.value during composition makes the screen recompose whenever the step changes.
    // A value other than 0, 1 or 2 leaves only the title bar and the dialog on screen.
    when (loginVM.step.value) {
        0 -> {
            // On the first stage, back does not leave the route; it switches loginType to
            // LoginType.PASSWORD instead.
            BackHandler(enabled = true) { loginVM.loginType.value = LoginType.PASSWORD }
            Text(
                text = "注册",
                modifier = Modifier
                    .padding(vertical = 48.dp)
                    .padding(horizontal = 24.dp),
                color = MaterialTheme.colorScheme.onBackground,
                fontSize = 28.sp,
                style = MaterialTheme.typography.titleLarge,
            )
            // Bound to loginVM.phone, the same state that stage 1 masks in its hint line.
            PhoneInputView(loginVM.phone)
            Button(onClick = loginVM::getSmsCodeForRegister,
                modifier = Modifier
                    .padding(top = 64.dp)
                    .padding(horizontal = 24.dp)
                    .fillMaxWidth()
                    .height(46.dp),
                shape = MaterialTheme.shapes.small,
            ) {
                Text(
                    text = "获取验证码",
                    modifier = Modifier.padding(horizontal = 10.dp),
                    fontSize = 15.sp
                )
            }
            // The agreement flag is handed over as state, and link taps are routed through
            // navController.navWeb.
            LawView(modifier = Modifier
                .fillMaxWidth()
                .padding(top = 32.dp)
                .padding(horizontal = 36.dp),
                agree = loginVM.agree,
                navWeb = navController::navWeb
            )
            // The weight pushes the third-party buttons to the bottom of the column. The minimum
            // height keeps at least a 32dp gap when the content above fills the space.
            Spacer(Modifier.weight(1f).defaultMinSize(minHeight = 32.dp))
            ThirdLoginView(modifier = Modifier
                .padding(bottom = 64.dp)
                .padding(horizontal = 32.dp)
                .fillMaxWidth(),
                wxLogin = loginVM::wxLogin,
                qqLogin = loginVM::qqLogin
            )
        }
        1 -> {
            // Clears any partly typed code so that stage 1 starts with empty boxes next time, then
            // returns to phone entry.
            BackHandler(enabled = true) { loginVM.smsCode.value = "";loginVM.step.value = 0 }
            Text(
                text = "输入验证码",
                modifier = Modifier
                    .padding(top = 48.dp)
                    .padding(horizontal = 24.dp),
                color = MaterialTheme.colorScheme.onBackground,
                fontSize = 28.sp,
                style = MaterialTheme.typography.titleLarge,
            )
            // The countdown is read on every recomposition, so the seconds in this line update as
            // the view model changes the value.
            Text(
                text = "已发送短信验证码至${maskPhone(loginVM.phone.value)}(${loginVM.countdown.value}s)",
                modifier = Modifier
                    .padding(top = 8.dp)
                    .padding(horizontal = 24.dp),
                color = MaterialTheme.colorScheme.onSecondaryContainer,
                style = MaterialTheme.typography.bodyMedium,
            )

            // This one value sets both the longest accepted input and the number of boxes drawn.
            val codeLen = 4


            BasicTextField(
                value = loginVM.smsCode.value,
                onValueChange = {
                    if (it.length <= codeLen) {
                        // Any change that would make the text longer than codeLen is dropped
                        // whole. For example, pasting "12345" leaves the previous value untouched.
                        // KeyboardType.Number only chooses the keyboard and does not filter out
                        // non-digit characters.
                        loginVM.smsCode.value = it
                        if (loginVM.smsCode.value.length == codeLen) {
                            // Registration fires as soon as the fourth character lands, e.g. going
                            // from "123" to "1234" makes one call. Deleting a digit and typing it
                            // again calls registerUser again.
                            loginVM.registerUser()
                        }
                    }
                },
                modifier = Modifier
                    .padding(start = 24.dp, top = 24.dp, end = 24.dp)
                    .fillMaxWidth()
                    .height(72.dp),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true,
                decorationBox = {
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                        // The decoration box never calls its inner text field, so the field draws
                        // no text or cursor itself. What the user sees is only these boxes.
                        for (i in 0 until codeLen) {
                            // Boxes up to the typed length show their character with a primary
                            // border. The remaining boxes are drawn empty and without a border.
                            if (i < loginVM.smsCode.value.length) {
                                Box(modifier = Modifier
                                        .size(72.dp)
                                        .clip(RoundedCornerShape(8.dp))
                                        .border(1.dp, MaterialTheme.colorScheme.primary, RoundedCornerShape(8.dp))
                                        .background(MaterialTheme.colorScheme.secondaryContainer)) {
                                    Text(
                                        text = loginVM.smsCode.value[i].toString(),
                                        modifier = Modifier.align(Alignment.Center),
                                        fontSize = 24.sp,
                                        fontWeight = FontWeight.Bold,
                                    )
                                }
                            } else {
                                Box(
                                    modifier = Modifier
                                        .size(72.dp)
                                        .clip(RoundedCornerShape(8.dp))
                                        .background(MaterialTheme.colorScheme.secondaryContainer)
                                )
                            }
                        }
                    }
                }
            )
            // The resend link appears only once the countdown reaches exactly 0. It calls
            // getSmsCode rather than getSmsCodeForRegister.
            if (loginVM.countdown.value == 0) {
                Text(
                    text = "重新获取验证码",
                    modifier = Modifier
                        .padding(top = 16.dp)
                        .padding(horizontal = 24.dp)
                        .align(Alignment.CenterHorizontally)
                        .clickable { loginVM.getSmsCode() },
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
        2 -> {
            // Back from the password stage also clears the code and goes straight to phone entry,
            // skipping stage 1.
            BackHandler(enabled = true) { loginVM.smsCode.value = "";loginVM.step.value = 0 }
            Text(
                text = "设置密码",
                modifier = Modifier
                    .padding(vertical = 48.dp)
                    .padding(horizontal = 24.dp),
                color = MaterialTheme.colorScheme.onBackground,
                fontSize = 28.sp,
                style = MaterialTheme.typography.titleLarge,
            )
            // Bound to loginVM.password, which the confirm button below submits through
            // setPassword.
            PasswordInputView(loginVM.password)
            Text(
                text = "密码长度6-20个字符，包含字母（区分大小写）和数字",
                modifier = Modifier
                    .padding(top = 8.dp)
                    .padding(horizontal = 24.dp),
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.labelSmall,
            )
            Button(onClick = loginVM::setPassword,
                modifier = Modifier
                    .padding(top = 64.dp)
                    .padding(horizontal = 24.dp)
                    .fillMaxWidth()
                    .height(46.dp),
                shape = MaterialTheme.shapes.small,
            ) {
                Text(
                    text = "确定",
                    modifier = Modifier.padding(horizontal = 10.dp),
                    fontSize = 15.sp
                )
            }
        }
    }
    // Drawn outside the when block, so the dialog can appear over any stage. It takes the view
    // model's state holders directly, which lets it react to their changes.
    AlertDialog(
        show = loginVM.dialogShow,
        title = loginVM.dialogTitle,
        message = loginVM.dialogMessage,
        buttons = loginVM.dialogButtons,
    )
}
