/*
 * Hosts a device-adding flow that shows either a network-selection view or a product operation
 * guide, both driven by a ProductGuideViewModel obtained through Hilt. The view model's viewType
 * picks the body, title and showNetworkMode drive the title bar, and loading drives a dialog drawn
 * over the page. Finishing WifiView switches the same view model to the guide state, and the
 * guide's button hands navigation to navActivatorBySetNetworkMode. ProductGuideView renders a
 * ProductGuideVO held in State and falls back to empty text when it is null.
 */
package com.elmevik.smarthome.page.product

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.elmevik.entity.event.DeviceAddEvent
import com.elmevik.entity.vo.ProductGuideVO
import com.elmevik.smarthome.R
import com.elmevik.smarthome.page.activator.WifiView
import com.elmevik.smarthome.page.product.view.GatewayModeMenu
import com.elmevik.smarthome.widget.LoadingDialog
import com.elmevik.smarthome.widget.TitleBar
import org.greenrobot.eventbus.EventBus

val productGuideButtonLabel: @Composable RowScope.() -> Unit = {
    Text(text = "下一步")
}

@Composable
fun ProductGuidePage(
    navController: NavController,
) {
    val vm = hiltViewModel<ProductGuideViewModel>()

    // The previous route decides the back action: when the splash route is directly below this
    // page, back posts a cancel DeviceAddEvent on the default EventBus for subscribers to handle
    // instead of navigating; from any other route it calls navigateUp.
    val previousBackStackEntry = navController.previousBackStackEntry
    val previousRoute = previousBackStackEntry?.destination?.route

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Popup visibility is kept in the page, not the view model: the toggle icon below sets it
        // to true, and GatewayModeMenu receives the same state object.
        val showNetworkPopup = remember { mutableStateOf(false) }

        TitleBar(
            title = vm.title.value,
            navBack = if (previousRoute == "pages/splash") ({
                EventBus.getDefault().post(DeviceAddEvent.cancel())
            }) else ({
                navController.navigateUp()
            })
        ) {
            // The gateway mode toggle appears only while showNetworkMode is true, and the WIFI
            // callback below turns it off when the page switches to the guide.
            if (vm.showNetworkMode.value) {
                Box(
                ) {
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top,
                        modifier = Modifier
                            .align(Alignment.CenterEnd)
                            .clickable { showNetworkPopup.value = true }) {
                        Image(
                            painter = painterResource(id = R.drawable.gateway_mode_toggle),
                            contentDescription = "",
                            modifier = Modifier
                                .padding(end = 8.dp)
                                .align(Alignment.CenterVertically)
                        )
                    }

                    GatewayModeMenu(
                        show = showNetworkPopup,
                        list = vm.networkModeList,
                        selectedItem = vm.networkMode
                    ) {
                        vm.onNetworkModeChanged()
                    }
                }
            }
        }

        // PRODUCT is the guide, WIFI is network selection; any other value leaves only the title bar.
        when (vm.viewType.value) {
            //引导页面

            GuideViewType.PRODUCT -> {
                // The guide's button leaves the page through the view model, which receives the
                // NavController to route onward.
                ProductGuideView(vm.productGuide) {
                    vm.navActivatorBySetNetworkMode(navController)
                }
            }
            //选择网络界面
            GuideViewType.WIFI -> {
                // Completing network selection does not navigate. It swaps this page to the guide
                // in place by setting the title and viewType on the shared view model and hiding
                // the gateway toggle.
                WifiView(navController = navController) {
                    vm.title.value = "设备操作引导"
                    vm.viewType.value = GuideViewType.PRODUCT
                    vm.showNetworkMode.value = false
                }

            }



        }


    }

    // Composed after the Column, so the dialog is drawn over the page content while vm.loading is
    // true.
    LoadingDialog(show = vm.loading)



}


/**
 * Reading the State here means only this view recomposes when the view model replaces the guide; a
 * null onNext leaves the button with no effect.
 */
@Composable
fun ProductGuideView(guideState: State<ProductGuideVO?>, onNext: (() -> Unit)? = null) {
    val productGuideState = guideState.value

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 12.dp)
            .padding(horizontal = 23.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = productGuideState?.cnDescribe ?: "",
            color = MaterialTheme.colorScheme.onSecondaryContainer,
            style = MaterialTheme.typography.bodySmall
        )

        // Coil loads pictureUrl, showing the loading drawable until the request finishes and the
        // error drawable if it fails.
        AsyncImage(
            model = ImageRequest.Builder(LocalContext.current)
                .data(productGuideState?.pictureUrl)
                .placeholder(R.drawable.product_guide_loading)
                .error(R.drawable.product_guide_error)
                .build(),
            contentDescription = "",
            modifier = Modifier
                .padding(top = 12.dp)
                .size(192.dp)
                .align(Alignment.CenterHorizontally)
        )

        // The weighted spacer takes the column's leftover height, which pushes the button down to
        // 40dp above the bottom.
        Spacer(
            Modifier
                .weight(1f)
        )

        Button(onClick = { onNext?.invoke() },
            modifier = Modifier
                .padding(bottom = 40.dp)
                .fillMaxWidth()
                .height(46.dp),
            shape = MaterialTheme.shapes.small) {
            Text(text = stringResource(id = R.string.msg_knonwn))
        }
    }
}
