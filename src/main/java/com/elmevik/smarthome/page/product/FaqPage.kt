/*
 * Shows a static help page that walks the user through giving a router's 2.4GHz and 5GHz Wi-Fi
 * bands separate names, under a title bar whose back action calls navigateUp on the given
 * NavController. All text is hard-coded, the NavController is the only input, and the page keeps
 * no state of its own.
 */
package com.elmevik.smarthome.page.product

import androidx.compose.runtime.Composable
import androidx.navigation.compose.rememberNavController
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.elmevik.smarthome.theme.ElmevikTheme
import com.elmevik.smarthome.widget.TitleBar

/**
 * Composable lambda that builds FaqPage with a NavController remembered inside the lambda itself,
 * so the back action acts on that controller rather than on one supplied by a caller.
 */
val faqPageContent: @Composable () -> Unit = {
    FaqPage(rememberNavController())
}

@Composable
fun FaqPage(navController: NavController) {
    // The outer column holds the full-width title bar, and the inner column adds the 24dp side
    // padding, so that padding does not indent the title bar.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        TitleBar(
            title = "常见问题",
            navBack = navController::navigateUp,
        )

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The intro line and the closing note get 12dp top padding while the numbered steps
            // get 4dp, so the steps read as one group; the steps and note use
            // onSecondaryContainer, while the intro keeps the default content colour.
            Text(
                "如果您的路由器同时支持2.4Ghz和5Ghz两个的Wi-Fi，但是在手机的Wi-Fi搜索页面中却只能搜到一个Wi-Fi名称，请参考以下操作步骤：",
                modifier = Modifier.padding(top = 12.dp),
                style = MaterialTheme.typography.bodyMedium
            )
            Text(
                "1、进入路由器的“无线设置(Wireless)”页面(进入方法通常在路由器背面的标签上)，",
                modifier = Modifier.padding(top = 12.dp),
                color = MaterialTheme.colorScheme.onSecondaryContainer,
                style = MaterialTheme.typography.bodyMedium
            )
            Text(
                "2、找到2.4Ghz的设置页面，将Wi-Fi名称(SSID) 更改为“xxx-2.4G”，保存设置，",
                modifier = Modifier.padding(top = 4.dp),
                color = MaterialTheme.colorScheme.onSecondaryContainer,
                style = MaterialTheme.typography.bodyMedium
            )
            Text(
                "3、找到5Ghz的设置页面，将Wi-Fi名称 (SSID)更改为“xxx-5G”，保存设置。",
                modifier = Modifier.padding(top = 4.dp),
                color = MaterialTheme.colorScheme.onSecondaryContainer,
                style = MaterialTheme.typography.bodyMedium
            )
            Text(
                "4、更名完成后，即可在手机的Wi-Fi搜索页面中分别找到“xxx-2.4G”和“xxx-5G”两个Wi-Fi名称I",
                modifier = Modifier.padding(top = 4.dp),
                color = MaterialTheme.colorScheme.onSecondaryContainer,
                style = MaterialTheme.typography.bodyMedium
            )

            Text(
                "注：由于Wi-Fi名称已变更，所有连接该无线路由器的设备都需要重新连网，如果未对密码发生变更则依然为原密码。",
                modifier = Modifier.padding(top = 12.dp),
                color = MaterialTheme.colorScheme.onSecondaryContainer,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}

/**
 * The preview wraps the page in ElmevikTheme so that MaterialTheme typography and colours resolve
 * the same way as in the app.
 */
@Preview(showBackground = true, uiMode = 0)
@Composable
private fun FaqPagePreview() {
    ElmevikTheme {
        FaqPage(navController = rememberNavController())
    }
}
