/*
 * Builds the login screen as Compose UI that reads and writes state held in a LoginViewModel
 * obtained through Hilt. LoginPage picks one of four layouts from loginType: SMS code login,
 * password login, account binding (THIRD) and registration. In the SMS and binding modes, a step
 * value chooses between phone entry and code entry. Each layout is put together from the shared
 * pieces below: LoginView frames a logo, a title, an input slot and a confirm button, and the
 * input views write straight into the MutableState objects the model passes down. Buttons and
 * links call model methods or NavController helpers, and the page watches loginResult to move to
 * the home route.
 */
package com.elmevik.smarthome.page.user

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController

import com.elmevik.app.core.util.maskPhone
import com.elmevik.smarthome.R
import com.elmevik.smarthome.router.navForgetPassword
import com.elmevik.smarthome.router.navHome
import com.elmevik.smarthome.router.navWeb
import com.elmevik.smarthome.theme.ElmevikTheme
import com.elmevik.smarthome.widget.AuTextField
import com.elmevik.smarthome.widget.CheckImage
import com.elmevik.smarthome.widget.LawDialog

@Composable
fun LoginPage(navController: NavController) {
    // hiltViewModel ties the model to the surrounding ViewModelStoreOwner, so phone, smsCode, step
    // and loginType survive recomposition and are shared by every branch below.
    val model = hiltViewModel<LoginViewModel>()
    // Reading loginResult during composition means this page recomposes when the flag turns true,
    // and that recomposition starts the effect that calls navHome, once while the flag stays true.
    if (model.loginResult.value) {
        LaunchedEffect(Unit) { navController.navHome() }
    }

    // The whole page scrolls, so on short screens the fixed-height LoginView blocks, the link row
    // and the social row stay reachable instead of being clipped.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
    ) {
        // Changing loginType replaces the entire column content, but the field values live in the
        // model, so a number typed in SMS mode is still filled in after switching to password
        // mode.
        when (model.loginType.value) {
            // 快捷登录
            LoginType.SMS -> {
                val step = model.step
                // Step 0 is phone entry, and any other step value shows the code entry branch.
                if (step.value == 0) {
                    // The confirm button requests a code through getSmsCode; whatever follows,
                    // including any change of step, is up to the model.
                    LoginView(
                        title = "首次登录会自动创建星禾账号",
                        confirmText = "下一步",
                        onConfirm = model::getSmsCode
                    ) {
                        PhoneInputView(model.phone)
                        // Tapping this text only changes loginType; phone keeps its value, and the
                        // back handler in the PASSWORD branch switches back to SMS.
                        Text(
                            text = "密码登录",
                            modifier = Modifier
                                .padding(top = 16.dp)
                                .align(Alignment.CenterHorizontally)
                                .clickable { model.loginType.value = LoginType.PASSWORD },
                            color = MaterialTheme.colorScheme.primary
                        )
                    }

                    // LawView writes its checkbox into model.agree and hands the URL of a tapped
                    // policy title to navController.navWeb.
                    LawView(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 32.dp)
                            .padding(horizontal = 36.dp),
                        agree = model.agree,
                        navWeb = navController::navWeb
                    )

                    // Takes the leftover height, at least 32dp, pushing the social login row
                    // toward the bottom of the page.
                    Spacer(
                        Modifier
                            .weight(1f)
                            .defaultMinSize(minHeight = 32.dp)
                    )

                    ThirdLoginView(
                        modifier = Modifier
                            .padding(bottom = 64.dp)
                            .padding(horizontal = 32.dp)
                            .fillMaxWidth(),
                        wxLogin = model::wxLogin,
                        qqLogin = model::qqLogin
                    )
                } else {
                    // While code entry is shown, system back returns to phone entry instead of
                    // leaving the page; phone is kept, so the number can be corrected and a code
                    // requested again.
                    BackHandler(enabled = true) {
                        step.value = 0
                    }

                    // The title shows the number through maskPhone, read from the same phone state
                    // that the first step edited.
                    LoginView(
                        title = "已发送短信验证码至${maskPhone(model.phone.value)}",
                        confirmText = "登录",
                        onConfirm = model::loginBySmsCode
                    ) {
                        // The resend action calls getSmsCode, the same model call the phone step's
                        // confirm button uses.
                        SmsCodeInputView(
                            model.smsCode,
                            model.countdown,
                            { model.getSmsCode() }
                        )
                    }
                }
            }

            // 密码登录
            LoginType.PASSWORD -> {
                // Back from password mode returns to SMS mode rather than leaving the page. In SMS
                // step 0 and THIRD step 0 this page registers no BackHandler, so back there goes
                // to the outer handlers.
                BackHandler(enabled = true) {
                    model.loginType.value = LoginType.SMS
                }

                // With an empty title the Text still keeps its top padding. The two fields and the
                // button share the fixed 192dp input area.
                LoginView(title = "", confirmText = "登录", onConfirm = model::loginByPassword) {
                    PhoneInputView(model.phone)
                    PasswordInputView(model.password)
                }

                // Three links separated by 1dp by 16dp bars. weight(1f) on each text gives every
                // link a third of the width left after the bars.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 32.dp)
                        .padding(top = 32.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        modifier = Modifier
                            .weight(1f)
                            .clickable { model.loginType.value = LoginType.REGISTER },
                        text = "注册",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.primary,
                        textAlign = TextAlign.Center
                    )
                    Spacer(
                        modifier = Modifier
                            .size(1.dp, 16.dp)
                            .background(MaterialTheme.colorScheme.onSecondaryContainer)
                    )
                    // This link navigates away instead of changing loginType, so it is the only
                    // one in the row that leaves the page.
                    Text(
                        text = "忘记密码",
                        modifier = Modifier
                            .weight(1f)
                            .clickable { navController.navForgetPassword() },
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.primary,
                        textAlign = TextAlign.Center
                    )
                    Spacer(
                        modifier = Modifier
                            .size(1.dp, 16.dp)
                            .background(MaterialTheme.colorScheme.onSecondaryContainer)
                    )
                    Text(
                        modifier = Modifier
                            .weight(1f)
                            .clickable { model.loginType.value = LoginType.SMS },
                        text = "验证码登录",
                        color = MaterialTheme.colorScheme.primary,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.bodySmall
                    )
                }

                LawView(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 32.dp)
                        .padding(horizontal = 36.dp),
                    agree = model.agree,
                    navWeb = navController::navWeb
                )

                Spacer(
                    Modifier
                        .weight(1f)
                        .defaultMinSize(minHeight = 32.dp)
                )

                ThirdLoginView(
                    modifier = Modifier
                        .padding(bottom = 64.dp)
                        .padding(horizontal = 32.dp)
                        .fillMaxWidth(),
                    wxLogin = model::wxLogin,
                    qqLogin = model::qqLogin
                )
            }

            // 绑定账号后登录
            LoginType.THIRD -> {
                // Binding mode reuses the same step switch, phone and smsCode as SMS mode, but
                // shows no password field, agreement text or social row.
                val step = model.step
                if (step.value == 0) {
                    LoginView(
                        title = "请绑定星禾智能账号",
                        confirmText = "获取验证码",
                        onConfirm = model::getSmsCode
                    ) {
                        PhoneInputView(model.phone)
                    }
                } else {
                    // Back here only resets step, so loginType stays THIRD.
                    BackHandler(enabled = true) {
                        step.value = 0
                    }

                    // Confirming uses the same loginBySmsCode call as SMS login, and the title is
                    // the same on both steps.
                    LoginView(
                        title = "请绑定星禾智能账号",
                        confirmText = "登录",
                        onConfirm = model::loginBySmsCode
                    ) {
                        SmsCodeInputView(
                            model.smsCode,
                            model.countdown,
                            { model.getSmsCode() }
                        )
                    }
                }
            }

            // 注册页面
            LoginType.REGISTER -> {
                // RegisterView gets the same model instance, so any state it touches is the same
                // state the other modes see.
                RegisterView(navController, model)
            }
        }
    }

    // Composed after the column whatever loginType is. It receives model.showLaw, sends agreement
    // to agreeAndNext and sends policy links to navWeb.
    LawDialog(
        model.showLaw,
        onAgree = model::agreeAndNext,
        navWeb = navController::navWeb
    )
}

/**
 * Declared as a ColumnScope extension so the logo and title can be centered with align inside the
 * caller's column. The input area has a fixed 192dp height with a weight spacer above the button,
 * so the button stays in the same place whether inputView adds one field, two fields, or nothing
 * (when it is null).
 */
@Composable
fun ColumnScope.LoginView(
    title: String,
    confirmText: String,
    onConfirm: () -> Unit = {},
    inputView: @Composable (ColumnScope.() -> Unit)? = null
) {
    Image(
        painter = painterResource(id = R.drawable.ic_splash),
        contentDescription = "ENJOY YOUR LIFE",
        modifier = Modifier
            .align(Alignment.CenterHorizontally)
            .padding(top = 126.dp)
            .size(81.dp)
    )

    Text(
        text = title,
        modifier = Modifier
            .padding(top = 20.dp)
            .align(Alignment.CenterHorizontally),
        color = MaterialTheme.colorScheme.onBackground,
        style = MaterialTheme.typography.titleSmall
    )

    Spacer(Modifier.height(32.dp))

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .height(192.dp)
    ) {
        // Called with this inner Column as its receiver, so the slot's children can use
        // ColumnScope modifiers such as align.
        inputView?.invoke(this)

        Spacer(Modifier.weight(1f))

        Button(
            onClick = onConfirm,
            modifier = Modifier
                .padding(horizontal = 24.dp)
                .fillMaxWidth()
                .height(46.dp),
            shape = MaterialTheme.shapes.small,
            content = {
                Text(confirmText)
            }
        )
    }
}

@Composable
fun PhoneInputView(phone: MutableState<String>) {

    // onValueChange receives the whole new text, so an edit that would go past 11 characters is
    // dropped entirely rather than cut short. Pasting 12 digits into an empty field leaves it
    // empty, and a 12th typed digit is ignored. The check counts characters only.
    AuTextField(
        value = phone.value,
        onValueChange = { value ->
            if (value.length <= 11) {
                phone.value = value
            }
        },
        modifier = Modifier
            .padding(top = 12.dp)
            .padding(horizontal = 24.dp)
            .fillMaxWidth()
            .height(46.dp),
        placeholder = "请输入手机号",
        trailingIcon = {
            if (phone.value.isNotEmpty()) {
                // The clear icon appears only while there is text, and tapping it empties the
                // caller's state.
                Icon(
                    modifier = Modifier
                        .padding(end = 8.dp)
                        .size(16.dp)
                        .clickable { phone.value = "" },
                    imageVector = Icons.Filled.Clear,
                    contentDescription = "clear",
                    tint = MaterialTheme.colorScheme.onSecondaryContainer
                )
            }
        },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone)
    )
}

@Composable
fun PasswordInputView(password: MutableState<String>) {

    // The mask flag is held with remember inside this composable, so it goes back to masked
    // whenever the field leaves composition, for example after switching to SMS mode and back.
    var mask = remember {
        mutableStateOf(true)
    }
    // Picked again on each recomposition from mask: true shows bullets through
    // PasswordVisualTransformation, false shows plain text. password.value itself is never changed
    // by this.
    val visualTransformation = if (mask.value) {
        PasswordVisualTransformation()
    } else {
        VisualTransformation.None
    }

    // Same whole-value rule as the phone field, with a 20-character limit, so a paste that would
    // make 21 characters is discarded. The mask state goes to CheckImage as its checked state,
    // with ic_hide for checked and ic_show for unchecked.
    AuTextField(
        value = password.value,
        onValueChange = { value ->
            if (value.length <= 20) {
                password.value = value
            }
        },
        modifier = Modifier
            .padding(top = 12.dp)
            .padding(horizontal = 24.dp)
            .fillMaxWidth()
            .height(46.dp),
        placeholder = "请输入密码",
        trailingIcon = {
            CheckImage(
                checked = mask,
                modifier = Modifier.size(32.dp),
                checkedIcon = painterResource(id = R.drawable.ic_hide),
                uncheckedIcon = painterResource(id = R.drawable.ic_show)
            )
        },
        visualTransformation = visualTransformation,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password)
    )
}

@Preview
@Composable
private fun DefaultInputPreview() {
    // LoginView needs a ColumnScope receiver, hence the wrapping Column. The remembered local
    // state lets the field be typed into in an interactive preview.
    ElmevikTheme(false, false) { Column {
        LoginView(title = "星禾账号不存在", confirmText = "登录") {
            PhoneInputView(phone = remember { mutableStateOf("") })
        }
    } }
}

@Composable
fun SmsCodeInputView(
    smsCode: MutableState<String>,
    countdown: MutableState<Int>,
    getSmsCode: () -> Unit = {}
) {

    // Six-character limit with the same whole-value rule: a paste that would make 7 characters
    // leaves the previous value in place.
    AuTextField(
        value = smsCode.value,
        onValueChange = { value ->
            if (value.length <= 6) {
                smsCode.value = value
            }
        },
        modifier = Modifier
            .padding(top = 12.dp)
            .padding(horizontal = 24.dp)
            .fillMaxWidth()
            .height(46.dp),
        placeholder = "请输入短信验证码",
        trailingIcon = {
            if (countdown.value > 0) {
                // Any positive countdown is shown as seconds, for example 30 shows as "30s". At 0
                // or below, the resend text takes its place and calls getSmsCode on tap, so
                // resending is only possible once the countdown has run out. Counting down is left
                // to whoever owns countdown.
                Text(
                    text = "${countdown.value}s",
                    color = MaterialTheme.colorScheme.primary
                )
            } else {
                Text(
                    text = "重新获取验证码",
                    modifier = Modifier.clickable { getSmsCode() },
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
    )

}

@Preview
@Composable
private fun SmsCodePreview() {
    ElmevikTheme(false, false) { Column {
        LoginView(title = "", confirmText = "登录") {
            // A countdown of 30 previews the seconds state rather than the resend text.
            SmsCodeInputView(
                smsCode = remember { mutableStateOf("") },
                countdown = remember { mutableStateOf(30) }
            )
        }
    } }
}

@Composable
fun LawView(
    modifier: Modifier = Modifier,
    agree: MutableState<Boolean>,
    navWeb: (String) -> Unit = {}
) {
    // The text and the check icon are both placed at the top-start corner of one Box, so the icon
    // is drawn over the start of the first line.
    Box(contentAlignment = Alignment.TopStart, modifier = modifier) {
        // Built during composition because the span colors come from MaterialTheme, and it is
        // rebuilt on each recomposition.
        val text = buildAnnotatedString {
            // The leading spaces leave room at the start of the first line for the 16dp check icon
            // drawn over that corner.
            withStyle(
                style = SpanStyle(
                    color = MaterialTheme.colorScheme.onSecondaryContainer
                )
            ) { append("      登录即代表您已仔细阅读并同意") }

            // Each pushed annotation covers only the text appended before its matching pop, so the
            // intro text and the joining word carry no URL.
            pushStringAnnotation(
                tag = "userAgreement",
                annotation = "https://portal.example:30900/app/law/user_agreement.html"
            )
            withStyle(
                style = SpanStyle(
                    color = MaterialTheme.colorScheme.primary
                )
            ) { append("《星禾用户协议》") }
            pop()

            withStyle(
                style = SpanStyle(
                    color = MaterialTheme.colorScheme.onSecondaryContainer
                )
            ) { append("和") }

            pushStringAnnotation(
                tag = "privacyPolicy",
                annotation = "https://portal.example:30900/app/law/privacy_policy.html"
            )
            withStyle(
                style = SpanStyle(
                    color = MaterialTheme.colorScheme.primary
                )
            ) { append("《星禾用户隐私政策》") }
            pop()
        }
        // getStringAnnotations(it, it) returns the annotations whose range contains the tapped
        // offset. A tap on plain text gives an empty list, firstOrNull returns null and nothing
        // happens. A tap on either title passes that title's annotation string to navWeb.
        ClickableText(
            text = text,
            style = MaterialTheme.typography.labelMedium,
            onClick = {
                text.getStringAnnotations(it, it).firstOrNull()?.let { span ->
                    navWeb(span.item)
                }
            }
        )

        // Composed after ClickableText so it sits on top of the text, moved down by 1dp of top
        // padding.
        CheckImage(
            checked = agree,
            modifier = Modifier
                .padding(top = 1.dp)
                .size(16.dp),
            checkedIcon = painterResource(id = R.drawable.checked),
            uncheckedIcon = painterResource(id = R.drawable.uncheck)
        )
    }
}

@Preview
@Composable
private fun LawPreview() {
    ElmevikTheme(false, false) {
        LawView(agree = remember { mutableStateOf(true) })
    }
}

@Composable
fun ThirdLoginView(
    modifier: Modifier = Modifier,
    wxLogin: () -> Unit = {},
    qqLogin: () -> Unit = {}
) {
    // A centered caption with a rule on each side, and two icons, each placed by bias within one
    // half of the width.
    ConstraintLayout(modifier = modifier) {
        val (title, leftLine, rightLine, wechat, qq) = createRefs()
        // A vertical guideline at half the width; the icons are placed relative to it, not to the
        // caption.
        val titleCenter = createGuidelineFromStart(0.5f)

        Text(
            modifier = Modifier.constrainAs(title) {
                // Linking both sides to the parent centers the caption horizontally, whatever its
                // width.
                linkTo(
                    start = parent.start,
                    end = parent.end
                )
                top.linkTo(parent.top)
                bottom.linkTo(parent.bottom)
            },
            text = "社交账号登录",
            color = MaterialTheme.colorScheme.onSecondaryContainer,
            style = MaterialTheme.typography.labelSmall

        )

        Canvas(
            modifier = Modifier
                .height(1.dp)
                .constrainAs(leftLine) {
                    // The left line runs from the parent start to 20dp before the title and is
                    // centered vertically on it.
                    start.linkTo(parent.start)
                    end.linkTo(title.start, 20.dp)
                    top.linkTo(title.top)
                    bottom.linkTo(title.bottom)
                    width = Dimension.fillToConstraints
                },
            onDraw = {
                drawLine(
                    color = Color(85, 85, 85),
                    start = Offset(0f, 0f),
                    end = Offset(size.width, 0f),
                    cap = StrokeCap.Round,
                    strokeWidth = 4f,
                )
            }
        )

        Canvas(
            modifier = Modifier
                .height(1.dp)
                .constrainAs(rightLine) {
                    // The mirror of the left line: it starts 20dp after the caption, ends at the
                    // parent end and is centered vertically on the caption.
                    linkTo(
                        start = title.end,
                        end = parent.end,
                        startMargin = 20.dp
                    )
                    top.linkTo(title.top)
                    bottom.linkTo(title.bottom)
                    width = Dimension.fillToConstraints
                },
            onDraw = {
                drawLine(
                    color = Color(85, 85, 85),
                    start = Offset(0f, 0f),
                    end = Offset(size.width, 0f),
                    cap = StrokeCap.Round,
                    strokeWidth = 4f,
                )
            }
        )

        Image(
            painter = painterResource(R.drawable.icon_wx),
            contentDescription = "wechat",
            modifier = Modifier
                .size(32.dp)
                .constrainAs(wechat) {
                    // Worked example: in a 300dp-wide layout the guideline is at 150dp. The 32dp
                    // icon has 118dp of free space in 0..150, and a bias of 0.35 puts its left
                    // edge near 41dp.
                    top.linkTo(title.bottom, 16.dp)
                    linkTo(
                        start = parent.start,
                        end = titleCenter,
                        bias = 0.35f
                    )
                }
                .clickable { wxLogin() },
        )

        Image(
            painter = painterResource(R.drawable.icon_qq),
            contentDescription = "qq",
            modifier = Modifier
                .size(32.dp)
                .constrainAs(qq) {
                    top.linkTo(title.bottom, 16.dp)
                    // At the same 300dp width, the free space in 150..300 is again 118dp, and a
                    // bias of 0.64 puts the left edge near 150 + 75.5 = 225.5dp. The two icons
                    // then sit close to mirror positions around the center.
                    linkTo(
                        start = titleCenter,
                        end = parent.end,
                        bias = 0.64f
                    )
                }
                .clickable { qqLogin() }
        )
    }
}

@Preview
@Composable
private fun ThirdLoginPreview() {
    ElmevikTheme(false, false) {
        // Uses the default no-op callbacks, so tapping the icons in the preview does nothing.
        ThirdLoginView()
    }
}
