/*
 * Draws the three screens of the device activation search in Jetpack Compose: a scanning screen, a
 * failure screen with troubleshooting text, and a no-device-found screen. The composables keep no
 * state of their own. The failure screen reads its text from a State<String> that the caller owns,
 * and both error screens pass button taps back through onRetry, so the caller decides what a retry
 * does. Each screen has a preview wrapped in ElmevikTheme, so the MaterialTheme colors and
 * typography resolve as they do in the app.
 */
package com.elmevik.smarthome.page.activator.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.elmevik.smarthome.R
import com.elmevik.smarthome.theme.ElmevikTheme
import com.elmevik.smarthome.widget.SearchView

/**
 * Scanning screen, with no parameters. The column stacks its children from the top, and each child
 * centres itself with align instead of the column doing it.
 */
@Composable
fun ActivateSearchView() {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {


        // The padding comes before size, so the 263dp square sits below a 40dp gap, giving 303dp
        // of height in all.
        SearchView(
            modifier = Modifier
                .padding(top = 40.dp)
                .align(Alignment.CenterHorizontally)
                .size(263.dp)
        )

        // Reads "Scanning devices, please wait...".
        Text(
            modifier = Modifier
                .padding(top = 20.dp)
                .align(Alignment.CenterHorizontally),
            text = "正在扫描设备，请稍候...",
            color = MaterialTheme.colorScheme.onBackground,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}

@Preview
@Composable
private fun ActivateSearchViewPreview(
) {
    ElmevikTheme {
        ActivateSearchView()
    }
}

/**
 * Failure screen. The caller passes faq as a State so that changing its value recomposes the
 * troubleshooting text without rebuilding the screen.
 */
@Composable
fun ActivateSearchErrorView(
    faq: State<String>,
    onRetry: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 23.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // Because padding precedes size, the icon stays 77dp and has 100dp of space above it,
        // which takes 177dp from the top.
        Image(
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .padding(top = 100.dp)
                .size(77.dp),
            painter = painterResource(id = R.drawable.ic_warn),
            contentDescription = "Warning",
        )


        // Reads "Failed to add device!". It is centred both as a layout child and as text, so it
        // stays centred if it wraps.
        Text(
            modifier = Modifier
                .padding(top = 20.dp)
                .align(Alignment.CenterHorizontally),
            textAlign = TextAlign.Center,
            text = "设备添加失败！",
            color = MaterialTheme.colorScheme.onBackground,
            style = MaterialTheme.typography.bodyMedium
        )

        // Reads "Please check the following issues and retry". It has no align, so it starts at
        // the left inside the 23dp side padding.
        Text(
            modifier = Modifier
                .padding(top = 48.dp),
            text = "请排查以下问题后重试",
            fontSize = 15.sp,
            fontWeight = FontWeight.Medium
        )

        // Shows whatever faq currently holds.
        Text(
            modifier = Modifier
                .padding(top = 4.dp),
            text = faq.value,
            color = MaterialTheme.colorScheme.onSecondaryContainer,
            fontSize = 14.sp,
        )

        // Takes all the height left over, which pushes the button to the bottom of the screen.
        Spacer(modifier = Modifier.weight(1f))

        // The button is 46dp tall with a 40dp gap below it, so it ends 86dp above the bottom edge.
        // Its width is the screen width minus the 46dp of side padding.
        Button(
            onClick = { onRetry() },
            modifier = Modifier
                .padding(bottom = 40.dp)
                .fillMaxWidth()
                .height(46.dp),
            shape = MaterialTheme.shapes.small,
        ) {
            // Reads "Retry following the steps".
            Text("按步骤重试")
        }
    }
}

@Preview
@Composable
private fun ActivateSearchErrorViewPreview(
) {
    ElmevikTheme {
        // The remembered MutableState meets the State<String> parameter, and the trailing lambda
        // becomes onRetry.
        ActivateSearchErrorView(
            faq = remember {
                mutableStateOf("")
            }
        ) {}
    }
}

/**
 * No-device-found screen. It has no troubleshooting text, only a message and a rescan button.
 */
@Composable
fun ActivateSearchError2View(
    onRetry: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 23.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        Image(
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .padding(top = 100.dp)
                .size(77.dp),
            painter = painterResource(id = R.drawable.ic_warn),
            contentDescription = "Warning",
        )


        // Reads "No nearby devices found; make sure the device was reset successfully, then scan
        // again".
        Text(
            modifier = Modifier
                .padding(top = 20.dp)
                .align(Alignment.CenterHorizontally),
            textAlign = TextAlign.Center,
            text = "未扫描到附近设备，请确认设备已重置成功后，重新尝试扫描",
            color = MaterialTheme.colorScheme.onBackground,
            style = MaterialTheme.typography.bodyMedium
        )

        // fillMaxSize fills the height that remains in the column, so aligning the button to
        // BottomCenter pins it to the bottom, as the Spacer does in the failure screen.
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            Button(
                onClick = { onRetry() },
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 40.dp)
                    .fillMaxWidth()
                    .height(46.dp),
                shape = MaterialTheme.shapes.small,
            ) {
                // Reads "Scan again".
                Text("重新扫描")
            }
        }

    }
}

@Preview
@Composable
private fun ActivateSearchError2ViewPreview(
) {
    ElmevikTheme {
        ActivateSearchError2View {}
    }
}
