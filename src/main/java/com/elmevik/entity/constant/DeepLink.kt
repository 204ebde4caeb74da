/*
 * Deep link URIs built at compile time by appending paths to one shared private base URI.
 */
package com.elmevik.entity.constant

object DeepLink {
    private const val BaseUri = "app://smart.vendor.example"
    const val DeviceAdd = "${BaseUri}/device/add"
    const val SubDeviceAdd = "${BaseUri}/subdevice/add"
    const val Login = "${BaseUri}/login"
}
