/*
 * Result envelope that fastjson serializes for the JS side. Success results carry a payload and,
 * optionally, the sender's host and port, while failures carry a code and message; fields a
 * factory does not set stay null.
 */
package com.elmevik.uniapp.plugins.coap

import com.alibaba.fastjson.annotation.JSONField

/**
 * CoAP 的传输模型
 */
class CoapRO private constructor() {
    /**
     * Serialized under the key isSuccess, so JS reads a boolean flag rather than the property
     * name.
     */
    @JSONField(name = "isSuccess")
    var success = true
    var payload: Any? = null
    var code: Int? = null
    var msg: String? = null
    var host: String? = null
    var port: Int? = null

    companion object {
        fun success(payload: Any? = null, host: String? = null, port: Int? = null): CoapRO {
            val w = CoapRO()
            w.success = true
            w.payload = payload
            w.host = host
            w.port = port
            return w
        }

        fun failure(code: Int? = null, msg: String? = null): CoapRO {
            val w = CoapRO()
            w.success = false
            w.code = code
            w.msg = msg
            return w
        }
    }
}
