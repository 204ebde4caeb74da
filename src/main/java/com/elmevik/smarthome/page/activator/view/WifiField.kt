/*
 * Builds the Wi-Fi credentials step as one composable that reads and writes state owned by the
 * caller. The network name in ssid is only displayed, so changing it is left to the caller through
 * navWifiSetting. The password field writes each keystroke straight into key. A local mask flag,
 * shared with the password field's trailing CheckImage, chooses between dotted and plain text. The
 * Next button becomes enabled once ssid holds text, and clicking it runs onNext, which must read
 * the entered values from the same states.
 */
package com.elmevik.smarthome.page.activator.view

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.elmevik.smarthome.R
import com.elmevik.smarthome.theme.ElmevikTheme
import com.elmevik.smarthome.widget.AuTextField
import com.elmevik.smarthome.widget.CheckImage

/**
 * ssid and key should be remembered by the caller so the typed password survives recomposition and
 * is visible to onNext. The three lambdas run only from click handlers, never during composition.
 */
@Composable
fun WifiField(ssid: MutableState<String>, key: MutableState<String>, navWifiSetting: () -> Unit, navWifiFaq: () -> Unit, onNext: () -> Unit) {

    // Starts true, so the password first renders as dots. The same state object goes to
    // CheckImage, so its icon and the visualTransformation below always read one value; while
    // true, the checked icon ic_show is drawn.
    val mask = remember { mutableStateOf(true) }

    Column(
        modifier = Modifier
            .padding(horizontal = 24.dp)
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // 项目标题
        Text(
            text = "请选择2.4GHz Wi-Fi网络并输入密码",
            modifier = Modifier.padding(top = 50.dp),
            color = MaterialTheme.colorScheme.onBackground,
            style = MaterialTheme.typography.titleSmall,
        )

        // WiFi名称输入框
        AuTextField(
            value = ssid.value,
            onValueChange = { },
            modifier = Modifier
                .padding(top = 24.dp)
                .fillMaxWidth()
                .height(48.dp),
            readOnly = true,
            placeholder = "WiFi名称",
            trailingIcon = { Text(
                text = "切换Wi-Fi",
                modifier = Modifier.clickable { navWifiSetting() },
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.bodyMedium,
            ) },
        )

        // 密码输入框
        AuTextField(
            value = key.value,
            onValueChange = { key.value = it },
            modifier = Modifier
                .padding(top = 16.dp)
                .fillMaxWidth()
                .height(48.dp),
            placeholder = "输入WiFi密码",
            visualTransformation = if (mask.value) PasswordVisualTransformation() else VisualTransformation.None,
            trailingIcon = {
                CheckImage(
                    checked = mask,
                    modifier = Modifier.size(32.dp),
                    uncheckedIcon = painterResource(id = R.drawable.ic_hide),
                    checkedIcon = painterResource(id = R.drawable.ic_show),
                )
            },
        )
        // Centered under the fields, so it overrides the column's Start alignment for this line
        // only.
        Text(
            text = "如果你的Wi-Fi是5GHz的，请先设置为2.4GHz",
            modifier = Modifier
                .padding(top = 8.dp)
                .align(Alignment.CenterHorizontally),
            color = MaterialTheme.colorScheme.onSecondaryContainer,
            style = MaterialTheme.typography.bodySmall
        )

        // clickable comes after padding, so only the text itself responds to taps, not the 4dp gap
        // above it.
        Text(
            text = "常见路由器的设置方法", modifier = Modifier
                .padding(top = 4.dp)
                .align(Alignment.CenterHorizontally)
                .clickable { navWifiFaq() },
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.bodySmall
        )
        // The weight takes all height left in the Column, pushing the button to the bottom.
        // imePadding on the button then lifts it above the soft keyboard. The button checks only
        // ssid, so an empty key does not block it.
        Spacer(modifier = Modifier.weight(1f))

        // 下一步按钮
        Button(
            modifier = Modifier
                .padding(bottom = 40.dp)
                .imePadding()
                .fillMaxWidth()
                .height(46.dp),
            onClick = { onNext() },
            shape = MaterialTheme.shapes.small,
            enabled = ssid.value.isNotEmpty(),
        ) {
            Text(text = "下一步")
        }
    }
}

@Preview(showBackground = true, heightDp = 600)
@Composable
private fun WifiViewPreview() {
    ElmevikTheme {
        // A non-empty ssid makes the button render enabled, and an empty key shows the password
        // placeholder.
        WifiField(remember { mutableStateOf("wifi") }, remember { mutableStateOf("") }, {}, {}, {})
    }
}
