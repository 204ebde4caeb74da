/*
 * Bridges uni JS calls to a Californium CoAP client, and each result reaches JS as a CoapRO
 * converted to JSON. Constructing the module writes retransmission and size limits into the shared
 * standard configuration and attaches one logging interceptor to the default endpoint. Discovery
 * repeatedly broadcasts a non-confirmable GET until a deadline passes and reports each answering
 * device directly. One-off requests and observe subscriptions route their responses through
 * CoapJSCallback, and subscriptions are tracked by URL so they can be cancelled later.
 */
package com.elmevik.uniapp.plugins.coap

import com.alibaba.fastjson.JSON
import com.elmevik.coap.LoggingMessageInterceptor
import com.elmevik.uniapp.plugins.coroutines.IOCoroutineScope
import io.dcloud.feature.uniapp.bridge.UniJSCallback
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.eclipse.californium.core.CoapClient
import org.eclipse.californium.core.CoapObserveRelation
import org.eclipse.californium.core.coap.CoAP
import org.eclipse.californium.core.coap.MessageObserverAdapter
import org.eclipse.californium.core.coap.Request
import org.eclipse.californium.core.coap.Response
import org.eclipse.californium.core.config.CoapConfig
import org.eclipse.californium.core.network.EndpointManager
import org.eclipse.californium.elements.config.Configuration
import org.eclipse.californium.elements.util.NetworkInterfacesUtil
import org.slf4j.Logger

class CoapModule(logger: Logger) {
    /**
     * Holds one observe relation per URL. subscribe replaces the entry and unsubscribe removes it,
     * so re-subscribing to a URL never leaves an older tracked relation running.
     */
    private val subscribeMap = mutableMapOf<String, CoapObserveRelation>()

    init {
        // 初始化 californium 配置
        CoapConfig.register()
        // These values go into the process-wide standard configuration, so each construction sets
        // them again. With a 3000 ms ACK timeout, a 1.2 random factor, scale 1.0 and 2
        // retransmits, a confirmable request waits 3000 to 3600 ms per try, for up to three tries.
        Configuration.getStandard().set(CoapConfig.ACK_TIMEOUT, 3000, TimeUnit.MILLISECONDS)
            .set(CoapConfig.ACK_INIT_RANDOM, 1.2f)
            .set(CoapConfig.ACK_TIMEOUT_SCALE, 1.0f)
            .set(CoapConfig.MAX_RETRANSMIT, 2)
            .set(CoapConfig.MULTICAST_BASE_MID, 65000)
            .set(CoapConfig.MAX_MESSAGE_SIZE, 1024)

        // 为 californium 添加日志拦截器
        val defaultEndpoint = EndpointManager.getEndpointManager().defaultEndpoint
        // The default endpoint is shared, so this check stops a second module from adding a second
        // logger and logging every message twice.
        if (defaultEndpoint.interceptors.none { it is LoggingMessageInterceptor }) {
            defaultEndpoint.addInterceptor(LoggingMessageInterceptor(logger))
        }
    }

    /**
     * 发送 discovery 进行发现
     *
     * @param timeout 发送时长（单位为 `毫秒`）
     * @param callback 发现结果的回调
     */
    fun discover(timeout: Long, callback: UniJSCallback) {
        // The deadline is in wall-clock milliseconds. With a timeout of 10000, the loop sends at
        // about 0, 3, 6 and 9 seconds and reports the end near 12 seconds.
        val timeoutTS = System.currentTimeMillis() + timeout
        // Clears cached interface data so that the broadcast address is looked up again for the
        // current network.
        NetworkInterfacesUtil.clear()
        // The settings coap.discovery.host and coap.port send discovery elsewhere (README).
        val discoveryHost = System.getProperty("coap.discovery.host") ?: NetworkInterfacesUtil.getBroadcastIpv4().hostAddress
        val discoveryUrl = "coap://$discoveryHost:${System.getProperty("coap.port") ?: CoAP.DEFAULT_COAP_PORT}/1.0/discovery"

        IOCoroutineScope.launch {

            val messageObserver = object: MessageObserverAdapter() {
                override fun onResponse(response: Response) {
                    if (response.isSuccess) {
                        val responseJson = JSON.parse(response.payloadString)
                        val host = response.sourceContext.peerAddress.hostString
                        val port = response.sourceContext.peerAddress.port
                        val json = JSON.toJSON(CoapRO.success(responseJson, host, port))
                        callback.invokeAndKeepAlive(json)
                    }
                }
            }

            while (System.currentTimeMillis() < timeoutTS)  {

                val request = Request.newGet().setURI(discoveryUrl)
                // Broadcast requests are non-confirmable, so nothing waits for acknowledgements.
                // Each successful answer produces one callback carrying the sender's host and
                // port.
                request.isConfirmable = false
                // 使用回环地址作为本地地址
                request.setLocalAddress(InetSocketAddress(InetAddress.getLoopbackAddress(), CoAP.DEFAULT_COAP_PORT), true)
                request.addMessageObserver(messageObserver)
                request.send()
                delay(3_000)
            }
            // This is sent once the deadline passes, even when devices have answered, so code 255
            // marks the end of discovery.
            val json = JSON.toJSON(CoapRO.failure(255, "timeout"))
            callback.invokeAndKeepAlive(json)
        }
    }

    fun request(method: String, url: String, payload: String, callback: UniJSCallback) {
        val code = parseMethod(method)
        val request = Request(code).setURI(url).apply {
            setPayload(payload)
            isConfirmable = true
        }
        val client = CoapClient(url)
        // Runs asynchronously. The confirmable request follows the retransmission settings from
        // init, and the outcome reaches JS through CoapJSCallback.
        client.advanced(CoapJSCallback(callback), request)
    }

    fun subscribe(url: String, callback: UniJSCallback) {
        unsubscribe(url)
        val request = Request.newGet().setURI(url).apply {
            isConfirmable = false
            setObserve()
        }
        val coapClient = CoapClient(url)
        val relation = coapClient.observe(request, CoapJSCallback(callback))
        subscribeMap[url] = relation
    }

    fun unsubscribe(url: String) {
        val relation = subscribeMap.remove(url)
        // proactiveCancel asks the server to stop sending notifications; a URL with no tracked
        // relation is ignored.
        relation?.proactiveCancel()
    }

    private fun parseMethod(method: String): CoAP.Code {
        // Matching is case-insensitive, and any other verb falls back to GET; for example, "patch"
        // becomes GET.
        return when(method.uppercase()) {
            "GET" -> CoAP.Code.GET
            "POST" -> CoAP.Code.POST
            "PUT" -> CoAP.Code.PUT
            "DELETE" -> CoAP.Code.DELETE
            else -> CoAP.Code.GET
        }
    }
}
