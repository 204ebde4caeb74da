/*
 * Shows a modal consent dialog that asks the user to accept two legal documents. LawDialog draws
 * nothing unless the shared show flag is true. When the flag is true, it wraps LawView in a Dialog
 * whose dismissal goes to the same callback as the disagree button. LawView lays out a title, a
 * message whose two highlighted titles carry link annotations, and two equal-width buttons split
 * at a centre guideline. Tapping a highlighted title passes its annotation string to navWeb, while
 * the buttons call onAgree and onDisagree directly.
 */
package com.elmevik.smarthome.widget

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import com.elmevik.smarthome.theme.ElmevikTheme

/**
 * Only the default onDisagree clears show. The default onAgree does nothing, so a caller must
 * reset show itself in any callback it supplies, or the dialog stays visible.
 */
@Composable
fun LawDialog(
    show: MutableState<Boolean>,
    onAgree: () -> Unit = { },
    onDisagree: () -> Unit = { show.value = false },
    navWeb: (String) -> Unit = { },
) {
    if (show.value) {
        // Back presses and taps outside the dialog raise onDismissRequest, so they act exactly
        // like pressing the disagree button.
        Dialog(onDismissRequest = onDisagree) {
            LawView(onAgree = onAgree, onDisagree = onDisagree, navWeb = navWeb)
        }
    }
}

@Composable
private fun LawView(
    onAgree: () -> Unit = { },
    onDisagree: () -> Unit = { },
    navWeb: (String) -> Unit = { }
) {
    ConstraintLayout(
        modifier = Modifier
            .wrapContentHeight()
            .background(
                MaterialTheme.colorScheme.surface,
                shape = MaterialTheme.shapes.large
            )
            .padding(horizontal = 24.dp, vertical = 16.dp)
    ) {
        val (refTitle, refMsg, refAgree, refDisagree) = createRefs()
        // The guideline sits at half the width, and each button is pinned to it with a 7.dp
        // margin. With fillToConstraints, the two buttons each fill their own half and leave a
        // 14.dp gap between them.
        val guideline = createGuidelineFromStart(0.5f)

        Text(
            text = "服务协议及隐私保护",
            modifier = Modifier.constrainAs(refTitle) {
                top.linkTo(parent.top)
                start.linkTo(parent.start)
                end.linkTo(parent.end)
            },
            fontSize = 17.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center
        )

        val annotatedString = buildAnnotatedString {
            withStyle(style = SpanStyle(color = MaterialTheme.colorScheme.onSecondaryContainer)) {
                append("为保护您的合法权益，请先阅读并同意以下协议")
            }
            // The annotation is pushed before the styled title and popped right after it, so its
            // range covers exactly the title's characters. The plain text before and between the
            // titles carries no annotation.
            pushStringAnnotation(
                tag = "userAgreement",
                annotation = "https://law.example:30900/app/law/user_agreement.html"
            )
            withStyle(style = SpanStyle(color = MaterialTheme.colorScheme.primary)) {
                append("《示例用户协议》")
            }
            pop()
            withStyle(style = SpanStyle(color = MaterialTheme.colorScheme.onSecondaryContainer)) {
                append("和")
            }
            pushStringAnnotation(
                tag = "privacyPolicy",
                annotation = "https://law.example:30900/app/law/privacy_policy.html"
            )
            withStyle(style = SpanStyle(color = MaterialTheme.colorScheme.primary)) {
                append("《示例用户隐私政策》")
            }
            pop()
        }

        // onClick receives the tapped character offset, and getStringAnnotations(it, it) returns
        // the annotations whose range covers that offset. A tap on plain text finds none, so
        // firstOrNull gives null and navWeb is not called.
        ClickableText(
            text = annotatedString,
            modifier = Modifier.constrainAs(refMsg) {
                top.linkTo(refTitle.bottom, margin = 12.dp)
                start.linkTo(parent.start)
                end.linkTo(parent.end)
            },
            style = MaterialTheme.typography.bodyMedium,
            onClick = {
                annotatedString
                    .getStringAnnotations(it, it)
                    .firstOrNull()
                    ?.let { item -> navWeb(item.item) }
            }
        )

        // Disagree sits on the left half, between the parent start and the guideline. It uses the
        // softer secondary container colour.
        Button(
            modifier = Modifier
                .height(40.dp)
                .constrainAs(refDisagree) {
                    top.linkTo(refMsg.bottom, margin = 12.dp)
                    start.linkTo(parent.start)
                    end.linkTo(guideline, margin = 7.dp)
                    width = Dimension.fillToConstraints
                },
            onClick = onDisagree,
            shape = MaterialTheme.shapes.small,
            colors = ButtonDefaults.buttonColors(
                containerColor = MaterialTheme.colorScheme.secondaryContainer,
                contentColor = MaterialTheme.colorScheme.primary,
                disabledContainerColor = MaterialTheme.colorScheme.secondaryContainer
            ),
            content = {
                Text(
                    text = "不同意",
                    modifier = Modifier.padding(6.dp),
                    fontSize = 15.sp
                )
            }
        )

        // Agree mirrors the disagree button on the right half, from the guideline to the parent
        // end, and is filled with the primary colour.
        Button(
            modifier = Modifier
                .height(40.dp)
                .constrainAs(refAgree) {
                    top.linkTo(refMsg.bottom, margin = 12.dp)
                    start.linkTo(guideline, margin = 7.dp)
                    end.linkTo(parent.end)
                    width = Dimension.fillToConstraints
                },
            onClick = onAgree,
            shape = MaterialTheme.shapes.small,
            colors = ButtonDefaults.buttonColors(
                containerColor = MaterialTheme.colorScheme.primary,
                contentColor = MaterialTheme.colorScheme.onPrimary,
                disabledContainerColor = MaterialTheme.colorScheme.primary
            ),
            content = {
                Text(
                    text = "同意",
                    modifier = Modifier.padding(6.dp),
                    fontSize = 15.sp
                )
            }
        )
    }
}

@AppTheme
@Composable
private fun LawPreview() {
    // The preview wraps LawView in the app theme because LawView reads MaterialTheme colours,
    // shapes and typography. All its callbacks keep their no-op defaults.
    ElmevikTheme {
        LawView()
    }
}
