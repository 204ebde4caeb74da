/*
 * Draws the three states of a device scan during activation: a scan widget with a waiting message,
 * a failure screen with troubleshooting text and a retry button, and an empty-result screen with
 * its own retry button. Each screen fills its parent and stacks its content in a Column. The two
 * error screens push their button to the bottom, one with a weighted Spacer and one with a Box
 * that fills the leftover height. The caller owns the retry callbacks and the State holding the
 * failure text.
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
import com.elmevik.smarthome.widget.ScanView

/**
 * 激活界面内部[扫描设备]显示的View
 */
@Composable
fun ActivateScanView() {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {

        // The Column aligns children to Start, so this widget is centred on its own. Padding comes
        // before size, so the widget is a 263dp square below a 40dp gap, 303dp tall in all.
        ScanView(
            modifier = Modifier
                .padding(start = 0.dp, top = 40.dp, end = 0.dp, bottom = 0.dp)
                .align(Alignment.CenterHorizontally)
                .size(263.dp)
        )

        // Like the scan widget, this message is centred by its own align because the Column's
        // default is Start.
        Text(
            text = "正在扫描设备，请稍候...",
            modifier = Modifier
                .padding(start = 0.dp, top = 20.dp, end = 0.dp, bottom = 0.dp)
                .align(Alignment.CenterHorizontally),
            color = MaterialTheme.colorScheme.onBackground,
            style = MaterialTheme.typography.bodyMedium,
        )

    }
}

/**
 * Preview only; wraps the screen in the app theme so the MaterialTheme colours and typography
 * resolve as they do in the app.
 */
@Preview(showBackground = true)
@Composable
private fun ActivateScanViewPreview() {
    ElmevikTheme() {
        ActivateScanView()
    }
}


/**
 * 激活界面内部[扫描设备]-设备添加失败 显示的View
 *
 * @param faq 需要排查的问题说明
 * @param onRetry 重新扫描回调
 */
@Composable
fun ActivateScanErrorView(faq: State<String>, onRetry: () -> Unit) {
    // The 23dp side padding applies to every child, so the full-width button below is the parent
    // width minus 46dp.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(start = 23.dp, top = 0.dp, end = 23.dp, bottom = 0.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {

        // With padding before size, the icon sits 100dp below the top of the padded area, so the
        // title starts 177dp down plus its own 20dp gap.
        Image(
            painter = painterResource(id = R.drawable.ic_warn),
            contentDescription = "Warning",
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .padding(start = 0.dp, top = 100.dp, end = 0.dp, bottom = 0.dp)
                .size(77.dp)
        )

        Text(
            text = "设备添加失败！",
            modifier = Modifier
                .padding(start = 0.dp, top = 20.dp, end = 0.dp, bottom = 0.dp)
                .align(Alignment.CenterHorizontally),
            color = MaterialTheme.colorScheme.onBackground,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyMedium,
        )

        // This heading has no align, so it and the troubleshooting text start at the left padding
        // edge rather than centred.
        Text(
            text = "请排查以下问题后重试",
            modifier = Modifier.padding(start = 0.dp, top = 48.dp, end = 0.dp, bottom = 0.dp),
            fontSize = 15.sp,
            fontWeight = FontWeight.Medium
        )

        // Reading faq.value during composition ties this Text to the State, so when the caller
        // writes a new value, only the readers recompose and the text updates.
        Text(
            text = faq.value,
            modifier = Modifier.padding(start = 0.dp, top = 4.dp, end = 0.dp, bottom = 0.dp),
            color = MaterialTheme.colorScheme.onSecondaryContainer,
            fontSize = 14.sp
        )

        // A weighted child is measured after the unweighted ones and takes all remaining height,
        // which keeps the button at the bottom. If the text above already fills the screen, the
        // spacer gets no height.
        Spacer(modifier = Modifier.weight(1f))

        // Padding before height gives a 46dp button with a 40dp gap beneath it, matching the
        // empty-result screen.
        Button(
            onClick = onRetry,
            modifier = Modifier
                .padding(start = 0.dp, top = 0.dp, end = 0.dp, bottom = 40.dp)
                .fillMaxWidth()
                .height(46.dp),
            shape = MaterialTheme.shapes.small,
        ) {
            Text(text = "重新扫描")
        }

    }
}

@Preview(showBackground = true)
@Composable
private fun ActivateScanErrorViewPreview() {
    ElmevikTheme {
        // The preview passes a fixed mutableStateOf so the failure screen has text to show.
        ActivateScanErrorView(faq =  mutableStateOf("12345679"), onRetry = { })

    }
}


/**
 * 激活界面内部[扫描设备]-扫描结果为空 显示的View
 *
 * @param onRetry 重新扫描回调
 */
@Composable
fun ActivateScanError2View(onRetry: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(start = 23.dp, top = 0.dp, end = 23.dp, bottom = 0.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {

        Image(
            painter = painterResource(id = R.drawable.ic_warn),
            contentDescription = "Warning",
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .padding(start = 0.dp, top = 100.dp, end = 0.dp, bottom = 0.dp)
                .size(77.dp)
        )

        Text(
            text = "未扫描到附近设备，请确认设备已重置成功后，重新尝试扫描",
            modifier = Modifier
                .padding(start = 0.dp, top = 20.dp, end = 0.dp, bottom = 0.dp)
                .align(Alignment.CenterHorizontally),
            color = MaterialTheme.colorScheme.onBackground,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyMedium,
        )

        // Inside a Column, fillMaxSize here takes only the height left below the message. That
        // lets the button below anchor to the bottom without a weighted Spacer.
        Box(
            modifier = Modifier.fillMaxSize()
        ) {
            // BottomCenter plus a 40dp bottom padding puts this button in the same place as the
            // failure screen's button.
            Button(
                onClick = onRetry,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(start = 0.dp, top = 0.dp, end = 0.dp, bottom = 40.dp)
                    .fillMaxWidth()
                    .height(46.dp),
                shape = MaterialTheme.shapes.small,
            ) {
                Text(text = "重新扫描")
            }
        }
    }
}

/**
 * Preview with an empty callback, so tapping retry does nothing here.
 */
@Preview(showBackground = true)
@Composable
private fun ActivateScanError2ViewPreview() {
    ElmevikTheme {
        ActivateScanError2View(onRetry = { })

    }
}
