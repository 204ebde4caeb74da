/*
 * A uni-app module whose JS methods each forward to one of three helpers: CoapModule for
 * discovery, requests and subscriptions, PermissionModule for permission checks, and RouterModule
 * for opening pages. Each helper is created lazily on first use, so mUniSDKInstance.context is
 * read only when a permission or router call first arrives. CoAP methods run off the UI thread
 * (uiThread = false), while the permission and router methods run on it.
 */
package com.elmevik.uniapp.plugins

import com.alibaba.fastjson.JSONObject
import com.elmevik.uniapp.plugins.coap.CoapModule
import io.dcloud.feature.uniapp.annotation.UniJSMethod
import io.dcloud.feature.uniapp.bridge.UniJSCallback
import io.dcloud.feature.uniapp.common.UniModule
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class MiliSmartModule : UniModule() {
    /**
     * One logger named "AuSmart" is shared by all three helpers.
     */
    private val logger: Logger = LoggerFactory.getLogger("AuSmart")
    private val coapModule: CoapModule by lazy {
        CoapModule(logger)
    }
    private val permissionModule: PermissionModule by lazy {
        PermissionModule(mUniSDKInstance.context, logger)
    }
    private val routerModule: RouterModule by lazy {
        RouterModule(mUniSDKInstance.context, logger)
    }

    // region CoAP

    @UniJSMethod(uiThread = false)
    fun discover(timeout: Long, callback: UniJSCallback) {
        // timeout is passed through unchanged, and discovery results reach JS only through
        // callback.
        coapModule.discover(timeout, callback)
    }

    @UniJSMethod(uiThread = false)
    fun request(method: String, url: String, payload: String, callback: UniJSCallback) {
        coapModule.request(method, url, payload, callback)
    }

    @UniJSMethod(uiThread = false)
    fun subscribe(url: String, callback: UniJSCallback) {
        coapModule.subscribe(url, callback)
    }

    /**
     * Takes no callback, so JS gets no result back from this call.
     */
    @UniJSMethod(uiThread = false)
    fun unsubscribe(url: String) {
        coapModule.unsubscribe(url)
    }

    // endregion

    // region Permission

    @UniJSMethod(uiThread = true)
    fun checkPermission(permission: String, callback: UniJSCallback) =
        permissionModule.checkPermission(permission, callback)

    /**
     * Answers with one boolean per requested permission, in the same order.
     */
    @UniJSMethod(uiThread = true)
    fun checkPermissions(permissions: Array<String>, callback: UniJSCallback) =
        permissionModule.checkPermissions(permissions, callback)

    /**
     * Answers with an integer status of 0, -1 or -2, as worked out in PermissionModule.
     */
    @UniJSMethod(uiThread = true)
    fun checkPermissionV2(permission: String, callback: UniJSCallback) =
        permissionModule.checkPermissionV2(permission, callback)

    // endregion

    // region Router

    @UniJSMethod(uiThread = true)
    fun openLogin(callback: UniJSCallback) = routerModule.openLogin(callback)

    /**
     * options is handed to RouterModule as it arrives, without being checked here.
     */
    @UniJSMethod(uiThread = true)
    fun openDeviceAdd(options: JSONObject, callback: UniJSCallback) =
        routerModule.openDeviceAdd(options, callback)

    @UniJSMethod(uiThread = true)
    fun openDeviceSetNetwork(options: JSONObject, callback: UniJSCallback) =
        routerModule.openDeviceSetNetwork(options, callback)

    // endregion
}
