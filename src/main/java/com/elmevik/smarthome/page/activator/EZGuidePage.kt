/*
 * Shows the setup step where the user joins the phone's Wi-Fi to the device hotspot. The page gets
 * its view model from Hilt and hands its SSID state and two navigation callbacks to a stateless
 * view. The view stacks a title bar, two instruction lines and the hotspot name in a shaded box. A
 * weighted spacer pins the bottom button, which moves on to the EZ activator route. Because the
 * SSID arrives as State and is read inside the view, the name text updates whenever the view model
 * sets it.
 */
package com.elmevik.smarthome.page.activator

import android.content.res.Configuration
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.elmevik.smarthome.router.navEZActivator
import com.elmevik.smarthome.theme.ElmevikTheme
import com.elmevik.smarthome.widget.TitleBar

@Composable
fun EZGuidePage(
    navController: NavController
) {
    // Under a NavController, hiltViewModel scopes the model to the current back-stack entry, so
    // recompositions reuse the same instance and its SSID.
    val model = hiltViewModel<EZGuideViewModel>()
    // Passing the State object rather than its value defers the read into EZGuideView, so this
    // outer function does not read the SSID itself.
    EZGuideView(
        model.apSsid,
        { navController.navigateUp() },
        { navController.navEZActivator() }
    )
}

@Composable
internal fun EZGuideView(
    ssid: State<String>,
    navBack: () -> Unit,
    navNext: () -> Unit
) {
    Column(
        Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        TitleBar("", navBack)
        Text(
            "将手机Wi-Fi连接到设备热点",
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .padding(top = 32.dp),
            style = MaterialTheme.typography.titleSmall
        )
        Text(
            "请在即将出现的弹窗中允许手机连接设备热点",
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .padding(top = 64.dp),
            color = MaterialTheme.colorScheme.onSecondaryContainer,
            style = MaterialTheme.typography.bodyMedium
        )
        // The padding before background leaves a 24dp side margin outside the shaded rounded box,
        // and the padding after it is the 16dp inner space around the name; maxLines = 1 keeps a
        // long name on one line.
        Text(
            ssid.value,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp)
                .padding(top = 12.dp)
                .background(
                    MaterialTheme.colorScheme.secondaryContainer,
                    MaterialTheme.shapes.small
                )
                .padding(16.dp),
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center,
            maxLines = 1,
            style = MaterialTheme.typography.bodyLarge
        )
        // The weighted spacer takes all leftover height in the column, pushing the button to the
        // bottom.
        Spacer(Modifier.weight(1f))
        // The button navigates on tap without checking the Wi-Fi connection; its label asks the
        // user to confirm they have connected first.
        Button(
            onClick = navNext,
            modifier = Modifier
                .padding(horizontal = 24.dp)
                .padding(top = 4.dp, bottom = 40.dp)
                .fillMaxWidth()
                .height(46.dp),
            shape = MaterialTheme.shapes.small
        ) { Text("我已连接，下一步") }
    }
}

@Preview(name = "主题测试")
@Preview(name = "主题测试(暗色)", uiMode = Configuration.UI_MODE_NIGHT_YES)
@Composable
private fun EZGuidePreview() {
    ElmevikTheme {

    }
}
