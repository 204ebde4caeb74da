/*
 * Shows a full-screen network error page where a tap anywhere on the page and the title bar's back
 * action both call navigateUp on the given NavController, so either one returns to the previous
 * screen. A preview renders the page inside the app theme with a remembered NavController.
 */
package com.elmevik.smarthome.page

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import androidx.navigation.compose.rememberNavController
import com.elmevik.smarthome.R
import com.elmevik.smarthome.theme.ElmevikTheme
import com.elmevik.smarthome.widget.TitleBar

/**
 * 网络错误页，轻触屏幕返回上一页
 */
@Composable
fun ErrorPage(
    navController: NavController,
) {
    Column(
        Modifier
            .fillMaxSize()
            .clickable {
                // A tap anywhere inside the Column reaches this handler, including on the image
                // and the texts, because the clickable sits on the container that fills the
                // screen.
                navController.navigateUp()
            }
    ) {
        TitleBar(
            title = "无网络",
            navBack = navController::navigateUp
        )
        // Padding comes after size, so the 50 dp top padding sits inside the 236 dp box and
        // shrinks the drawn image rather than adding space above it.
        Image(
            painter = painterResource(id = R.drawable.network_error),
            contentDescription = "",
            modifier = Modifier
                .size(236.dp)
                .padding(top = 50.dp)
                .align(Alignment.CenterHorizontally)
        )
        Text(
            text = "哎呀，网络加载失败了",
            style = MaterialTheme.typography.titleSmall,
            modifier = Modifier
                .padding(top = 8.dp)
                .align(Alignment.CenterHorizontally)
        )
        Text(
            text = "请检查网络设置或轻触屏幕重新加载。",
            color = MaterialTheme.colorScheme.onSecondaryContainer,
            style = MaterialTheme.typography.bodyMedium,
            modifier = Modifier
                .padding(top = 8.dp)
                .align(Alignment.CenterHorizontally)
        )
    }
}

@Preview(
    name = "网络错误",
    showBackground = true
)
@Composable
private fun NetworkErrorPreview() {
    ElmevikTheme {
        // A remembered NavController is enough to satisfy the parameter when rendering in preview.
        ErrorPage(navController = rememberNavController())
    }
}
