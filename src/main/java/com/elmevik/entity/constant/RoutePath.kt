/*
 * Page route paths as slash-separated strings, all starting with pages/; several share prefixes,
 * so pages/activator holds sub, gw, ez, ez/guide and ap, and pages/product/guide is both a route
 * itself and the parent of pages/product/guide/ap.
 */
package com.elmevik.entity.constant

object RoutePath {
    const val Splash = "pages/splash"
    const val Login = "pages/login"
    const val ForgetPassword = "pages/password/forget"
    const val ProductSelect = "pages/product/select"
    const val GatewaySelect = "pages/gateway/select"
    const val CategorySelect = "pages/category/select"
    const val SubActivator = "pages/activator/sub"
    const val GatewayActivator = "pages/activator/gw"
    const val WifiSelect = "pages/wifi/select"
    const val ApGuide = "pages/product/guide/ap"
    const val ProductGuide = "pages/product/guide"
    const val Error = "pages/error"
    const val Web = "pages/web"
    const val EZGuide = "pages/activator/ez/guide"
    const val EZActivator = "pages/activator/ez"

    const val ApActivator = "pages/activator/ap"
    const val QrDecoder = "pages/qr/decoder"
    const val WifiFaq = "pages/wifi/faq"
}
