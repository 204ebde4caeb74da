/*
 * Shows the gateways held by a Hilt-provided GatewayViewModel as a divided list, or an empty-state
 * image when there are none, and lets the user pick one. Tapping a row hands that device to the
 * view model through select and then navigates to the product guide. Rows for offline devices are
 * drawn but ignore taps. A loading dialog driven by the same view model's loading flag is declared
 * after the list.
 */
package com.elmevik.smarthome.page.activator

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController

import com.elmevik.entity.vo.DeviceVO
import com.elmevik.entity.vo.isOnline
import com.elmevik.smarthome.R
import com.elmevik.smarthome.router.navProductGuide
import com.elmevik.smarthome.theme.ElmevikTheme
import com.elmevik.smarthome.widget.LoadingDialog
import com.elmevik.smarthome.widget.TitleBar

@Composable
fun GatewaySelectionPage(navController: NavController) {
    // The view model comes from Hilt rather than being constructed here, so the same instance is
    // returned across recompositions.
    val model = hiltViewModel<GatewayViewModel>()
    val gatewayList = model.gatewayList

    Column(
        modifier = Modifier.fillMaxSize()
    ) {
        // title
        TitleBar(title = "绑定网关", navBack = { navController.navigateUp() })

        // An empty list shows only the placeholder image, centred and 160 dp below the title bar.
        if (gatewayList.isEmpty()) {
            Image(
                modifier = Modifier
                    .padding(top = 160.dp)
                    .size(227.dp)
                    .align(Alignment.CenterHorizontally),
                painter = painterResource(id = R.drawable.empty),
                contentDescription = "EMPTY"
            )
        } else {
            LazyColumn(
                modifier = Modifier
                    .padding(12.dp)
                    .background(MaterialTheme.colorScheme.surface, shape = MaterialTheme.shapes.small)
            ) {
                // Rows are addressed by index so the divider check below can compare each position
                // against lastIndex.
                items(gatewayList.size) { index ->
                    val device = gatewayList[index]
                    // select runs before navProductGuide, so the chosen device is handed to the
                    // view model before the screen changes.
                    GatewayItem(
                        vo = device,
                        onClick = {
                            model.select(device)
                            navController.navProductGuide()
                        }
                    )
                    // Dividers go only between rows: with three gateways, indexes 0 and 1 get one
                    // and index 2 does not, giving two dividers.
                    if (index < gatewayList.lastIndex) {
                        Divider(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 15.dp),
                            thickness = 1.dp,
                            color = MaterialTheme.colorScheme.outline
                        )
                    }
                }
            }
        }
    }

    // Shown whenever model.loading is true, whether the list or the empty image is on screen.
    LoadingDialog(show = model.loading)
}

/**
 * Draws one 54 dp row per device, with the name at the start and the status text and arrow at the
 * end.
 */
@Composable
internal fun GatewayItem(vo: DeviceVO, onClick: () -> Unit = {}) {
    // Gates the click handler, so an offline row gives no ripple and never reaches onClick.
    val online = vo.isOnline()

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(54.dp)
            .clickable(enabled = online, onClick = { onClick() })
            .padding(horizontal = 15.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // Names wider than 200 dp are cut to one line with an ellipsis, leaving room for the
        // status text.
        Text(
            text = vo.deviceName,
            modifier = Modifier.sizeIn(maxWidth = 200.dp),
            style = MaterialTheme.typography.bodyMedium,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        // The weighted spacer takes all leftover width, pushing the status text and arrow to the
        // trailing edge.
        Spacer(modifier = Modifier.weight(1f))
        // Offline rows use the muted onSecondaryContainer colour, the same tint as the arrow.
        Text(
            text = if (vo.isOnline()) "在线" else "离线",
            color = if (vo.isOnline()) MaterialTheme.colorScheme.onBackground else MaterialTheme.colorScheme.onSecondaryContainer,
            style = MaterialTheme.typography.bodyMedium
        )
        // The arrow drawable is turned 180 degrees before it is drawn.
        Icon(
            painter = painterResource(id = R.drawable.arrow),
            contentDescription = "",
            modifier = Modifier
                .size(15.dp)
                .rotate(180f),
            tint = MaterialTheme.colorScheme.onSecondaryContainer
        )
    }
}

@Preview(showSystemUi = true)
@Composable
private fun GatewayItemPreview() {
    ElmevikTheme {
        GatewayItem(
            vo = DeviceVO("", "", "网关", "", "", "", "", "")
        )
    }
}
