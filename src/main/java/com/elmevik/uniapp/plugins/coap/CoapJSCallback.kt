/*
 * Adapts Californium's asynchronous response handler to a uni JS callback. Each response or error
 * becomes a CoapRO, is converted to a fastjson object and is passed to the same callback, which
 * stays alive for later calls.
 */
package com.elmevik.uniapp.plugins.coap

import com.alibaba.fastjson.JSON
import io.dcloud.feature.uniapp.bridge.UniJSCallback
import org.eclipse.californium.core.CoapHandler
import org.eclipse.californium.core.CoapResponse

/**
 * 将 CoapHandler 转换为 uni 的 JS Callback
 */
class CoapJSCallback(private val callback: UniJSCallback): CoapHandler {
    /**
     * A non-success response reports the numeric code value and its text instead of a payload; for
     * example, 4.04 becomes 132, which is class 4 times 32 plus detail 4.
     */
    override fun onLoad(coapResponse: CoapResponse) {
        if (coapResponse.isSuccess) {
            val responseText = coapResponse.responseText
            handleSuccess(responseText)
        } else {
            val errCode = coapResponse.code.value
            val errMsg = coapResponse.code.text
            handleError(errCode, errMsg)
        }
    }

    override fun onError() {
        // Every transport-level failure is reported with the fixed code 255, which is the same
        // code that discovery sends when it finishes.
        handleError(255, "timeout")
    }

    private fun handleSuccess(payload: String) {
        val payloadJson = JSON.parse(payload)
        val wrapped = CoapRO.success(payloadJson)
        val json = JSON.toJSON(wrapped)
        callback.invokeAndKeepAlive(json)
    }

    private fun handleError(code: Int = 1, msg: String = "UNKNOWN") {
        val json = JSON.toJSON(CoapRO.failure(code, msg))
        callback.invokeAndKeepAlive(json)
    }
}
