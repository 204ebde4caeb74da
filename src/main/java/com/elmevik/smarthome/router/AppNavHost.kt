package com.elmevik.smarthome.router

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import androidx.navigation.navDeepLink
import com.elmevik.smarthome.page.ErrorPage
import com.elmevik.smarthome.page.SplashPage
import com.elmevik.smarthome.page.activator.ApActivatorPage
import com.elmevik.smarthome.page.activator.ApGuidePage
import com.elmevik.smarthome.page.activator.DeviceInfoPage
import com.elmevik.smarthome.page.activator.DeviceInfoViewModel
import com.elmevik.smarthome.page.activator.EZActivatorPage
import com.elmevik.smarthome.page.activator.EZGuidePage
import com.elmevik.smarthome.page.activator.GatewaySelectionPage
import com.elmevik.smarthome.page.activator.GwActivatorPage
import com.elmevik.smarthome.page.activator.SubActivatorPage
import com.elmevik.smarthome.page.activator.WifiSelectionPage
import com.elmevik.smarthome.page.product.FaqPage
import com.elmevik.smarthome.page.product.ProductGuidePage
import com.elmevik.smarthome.page.qrcode.QrDecodePage
import com.elmevik.smarthome.page.user.ForgetPasswordPage
import com.elmevik.smarthome.page.user.LoginPage

@Composable
fun AppNavHost(navController: NavHostController = rememberNavController()) {
    NavHost(
        navController = navController,
        startDestination = "pages/splash"
    ) {
        // Routes are matched as literal patterns, so any navigate call must use the same string,
        // with argument placeholders filled in.
        composable(route = "pages/splash") {
            SplashPage(navController)
        }
        composable(route = "pages/error") {
            ErrorPage(navController)
        }
        // The url argument is an optional query parameter, so plain "pages/web" still matches and
        // takes the default value instead. The content lambda receives the back stack entry, which
        // holds the parsed argument.
        composable(
            route = "pages/web?url={url}",
            arguments = listOf(
                navArgument("url") {
                    type = NavType.StringType
                    nullable = true
                    defaultValue = ""
                }
            )
        ) { ComposableSingletonsAppNavHost.webPageContent(it) }
        composable(
            route = "pages/login",
            deepLinks = listOf(navDeepLink {
                uriPattern = "app://device.example/login"
            })
        ) {
            LoginPage(navController)
        }
        composable(route = "pages/password/forget") {
            ForgetPasswordPage(navController)
        }
        composable(
            route = "pages/category/select",
            deepLinks = listOf(navDeepLink {
                uriPattern = "app://device.example/category/select"
            })
        ) {
            // The call with navController returns a function, which is then invoked with the back
            // stack entry. The product selection route below works the same way.
            CategorySelectionEntryContent(navController)(it)
        }
        composable(route = "pages/product/select") {
            ProductSelectionEntryContent(navController)(it)
        }
        composable(route = "pages/product/guide") {
            ProductGuidePage(navController = navController)
        }
        composable(route = "pages/wifi/select") {
            WifiSelectionPage(navController = navController)
        }
        composable(route = "pages/wifi/faq") {
            FaqPage(navController = navController)
        }
        composable(route = "pages/activator/gw") {
            GwActivatorPage(navController = navController)
        }
        composable(route = "pages/gateway/select") {
            GatewaySelectionPage(navController = navController)
        }
        composable(
            route = "pages/activator/sub",
            deepLinks = listOf(navDeepLink {
                uriPattern = "app://device.example/subdevice/add"
            })
        ) {
            SubActivatorPage(navController = navController)
        }
        composable(route = "pages/product/guide/ap") {
            ApGuidePage(navController = navController)
        }
        composable(route = "pages/activator/ap") {
            ApActivatorPage(navController = navController)
        }
        // homeId and deviceId are required path segments, and deviceName and roomId are optional
        // query parameters. For example, "pages/homes/h1/devices/d9?roomId=12" gives homeId "h1",
        // deviceId "d9", no deviceName and roomId "12".
        composable(
            route = "pages/homes/{homeId}/devices/{deviceId}?deviceName={deviceName}&roomId={roomId}",
            arguments = listOf(
                navArgument("homeId") { type = NavType.StringType },
                navArgument("deviceId") { type = NavType.StringType },
                navArgument("deviceName") { type = NavType.StringType; nullable = true },
                navArgument("roomId") { type = NavType.StringType; nullable = true }
            )
        ) {
            val homeId = it.arguments?.getString("homeId")
            val deviceId = it.arguments?.getString("deviceId")
            val deviceName = it.arguments?.getString("deviceName")
            val roomId = it.arguments?.getString("roomId")
            // Without both ids the page has nothing to load, so the entry is popped and no page is
            // drawn.
            if (homeId == null || deviceId == null) {
                navController.popBackStack()
            } else {
                // The page edits the name and room in its view model, so the arguments are handed
                // to it once per entry.
                val viewModel: DeviceInfoViewModel = hiltViewModel()
                // Keying remember on the view model makes init run only when that instance
                // changes, not on every recomposition. A roomId of "12" becomes 12L, while a
                // missing or non-numeric value becomes null.
                remember(viewModel) { viewModel.init(homeId, deviceId, deviceName, roomId?.toLongOrNull()) }
                DeviceInfoPage(navController, viewModel)
            }
        }
        composable(route = "pages/qr/decoder") {
            QrDecodePage(navController = navController)
        }
        composable(route = "pages/activator/ez/guide") {
            EZGuidePage(navController = navController)
        }
        composable(route = "pages/activator/ez") {
            EZActivatorPage(navController = navController)
        }
    }
}
