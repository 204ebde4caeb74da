/*
 * Deprecated string identifiers for three app pages: device adding, login and device network
 * configuration.
 */
package com.elmevik.uniapp.bridge

@Deprecated("改用原生插件实现")
object AppPages {

    /**
     * 设备添加页面
     */
    const val DEVICE_ADD = "page_app_device_add"

    /**
     * 登录页面
     */
    const val LOGIN = "page_app_login"

    /**
     * 设备配网页面
     */
    const val SET_NETWORK = "page_app_config_network"
}
