/*
 * Wraps a Californium CoAP client in Kotlin coroutines: a one-shot confirmable request as a
 * suspend function, a repeated non-confirmable send as a Flow, and resource observation as a Flow.
 * Creating an instance tunes the process-wide standard configuration and adds a logging
 * interceptor to the shared default endpoint. Each call builds a Request and attaches an observer
 * that turns timeout, reject and send errors into exceptions, plus a LoggingMessageObserver,
 * before sending it. The String-method overloads map the name to a CoAP.Code and delegate.
 */
package com.elmevik.coap

import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.isActive
import org.eclipse.californium.core.CoapClient
import org.eclipse.californium.core.CoapHandler
import org.eclipse.californium.core.CoapResponse
import org.eclipse.californium.core.coap.CoAP
import org.eclipse.californium.core.coap.MessageObserverAdapter
import org.eclipse.californium.core.coap.Request
import org.eclipse.californium.core.coap.Response
import org.eclipse.californium.core.config.CoapConfig
import org.eclipse.californium.core.network.EndpointManager
import org.eclipse.californium.elements.config.Configuration
import org.slf4j.Logger

class AuCoapClient(val logger: Logger) {

    /**
     * With a 3000 ms timeout, random factor 1.2 and scale 1.0, each wait for an ACK falls between
     * 3000 and 3600 ms and does not grow between retries. Two retransmissions mean at most three
     * transmissions of a confirmable message.
     */
    init {
        //initConfig
        CoapConfig.register()

        //设置
        Configuration.getStandard()
            .set(CoapConfig.ACK_TIMEOUT, 3000, TimeUnit.MILLISECONDS)
            .set(CoapConfig.ACK_INIT_RANDOM, 1.2f)
            .set(CoapConfig.ACK_TIMEOUT_SCALE, 1.0f)
            .set(CoapConfig.MAX_RETRANSMIT, 2)
            .set(CoapConfig.MULTICAST_BASE_MID, 65_000)
            .set(CoapConfig.MAX_MESSAGE_SIZE, 1024)

        // The type check keeps repeated construction from adding a second
        // LoggingMessageInterceptor to the default endpoint, which every instance shares.
        EndpointManager.getEndpointManager().let {
            val defaultEndpoint = it.defaultEndpoint
            val interceptors = defaultEndpoint.interceptors
            var alreadyAdded = false
            for (interceptor in interceptors) {
                if (interceptor is LoggingMessageInterceptor) {
                    alreadyAdded = true
                    break
                }
            }
            if (!alreadyAdded) {
                defaultEndpoint.addInterceptor(LoggingMessageInterceptor(logger))
            }
        }
    }

    fun broadcast(
        url: String,
        method: String,
        data: String? = null,
        duration: Long = 3000
    ): Flow<Response> {
        return broadcast(url, getMethodCode(method), data, duration)
    }

    /**
     * Sends a new NON request every `duration` milliseconds until the collector cancels, so the
     * default sends once per 3 s. Every response to any of those requests is emitted, so one send
     * can yield several items.
     */
    fun broadcast(
        url: String,
        method: CoAP.Code,
        data: String? = null,
        duration: Long = 3000
    ): Flow<Response> {
        return callbackFlow {
            val observer = LoggingMessageObserver(logger)
            // One observer is shared by every request in the loop. A timeout, reject or send error
            // on any of them ends the whole flow with that exception.
            val responseObserver = object : MessageObserverAdapter() {
                override fun onResponse(response: Response) {
                    // trySendBlocking can block the Californium callback thread while the channel
                    // buffer is full.
                    trySendBlocking(response)
                }

                override fun onTimeout() {
                    close(TimeoutException("请求超时"))
                }

                override fun onReject() {
                    close(RejectedExecutionException("请求拒绝"))
                }

                override fun onSendError(error: Throwable) {
                    close(error)
                }
            }
            while (isActive) {
                Request(method, CoAP.Type.NON)
                    .setURI(url)
                    .setPayload(data)
                    .let {
                        // Binds each request's local address to the loopback address on
                        // CoAP.DEFAULT_COAP_PORT, 5683.
                        it.setLocalAddress(InetSocketAddress(InetAddress.getLoopbackAddress(), CoAP.DEFAULT_COAP_PORT), true)
                        it.addMessageObserver(responseObserver)
                        it.addMessageObserver(observer)
                        it.send()
                    }
                // The delay sets the interval between sends and is the point where cancellation
                // stops the loop.
                delay(duration)
            }
            awaitClose { }
        }
    }

    suspend fun request(url: String, method: String, data: String? = null): Response {
        return request(url, getMethodCode(method), data)
    }


    suspend fun request(
        url: String,
        method: CoAP.Code,
        data: String? = null
    ): Response {
        // The continuation is resumed once: by the first of the observer and the handler to end.
        // Confirmable requests retransmit with the timing set in init.
        return suspendCoroutine { c ->
            val ended = AtomicBoolean()
            val continuation = object : Continuation<Response> {
                override val context = c.context
                override fun resumeWith(result: Result<Response>) {
                    // compareAndSet lets only the first caller through. A later callback, such as
                    // the handler's onError after the observer's onTimeout, is dropped rather than
                    // resuming twice, which would throw IllegalStateException.
                    if (ended.compareAndSet(false, true)) c.resumeWith(result)
                }
            }
            val request = Request(method)
                .setURI(url)
                .setPayload(data)
            // With the timing from init, a request that gets no reply fails with TimeoutException
            // after three waits of 3000 to 3600 ms each, roughly 9 to 10.8 s.
            request.setConfirmable(true)
            request.addMessageObserver(object : MessageObserverAdapter() {
                override fun onTimeout() {
                    continuation.resumeWithException(TimeoutException("请求超时"))
                }

                override fun onReject() {
                    continuation.resumeWithException(RejectedExecutionException("请求拒绝"))
                }

                override fun onSendError(error: Throwable) {
                    continuation.resumeWithException(error)
                }
            })
            request.addMessageObserver(LoggingMessageObserver(logger))
            // Creates a new CoapClient for each call. advanced() sends asynchronously, and onLoad
            // hands over the raw Response.
            CoapClient(url).advanced(object : CoapHandler {
                override fun onLoad(coapResponse: CoapResponse) {
                    continuation.resume(coapResponse.advanced())
                }

                override fun onError() {
                    continuation.resumeWithException(IOException("请求失败"))
                }
            }, request)
        }
    }

    /**
     * Registers as an observer with a GET and emits each notification until the collector stops.
     * Handler errors are ignored, so only observer failures close the flow.
     */
    fun observe(url: String): Flow<Response> {
        return callbackFlow {
            val request = Request.newGet()
                .setURI(url)
                .setObserve()
            // As a NON message, the registration request is not retransmitted.
            request.setConfirmable(false)
            request.addMessageObserver(object : MessageObserverAdapter() {

                override fun onTimeout() {
                    close(TimeoutException("请求超时"))
                }

                override fun onReject() {
                    close(RejectedExecutionException("请求拒绝"))
                }

                override fun onSendError(error: Throwable) {
                    close(error)
                }
            })
            request.addMessageObserver(LoggingMessageObserver(logger))
            CoapClient(url).observe(request, object : CoapHandler {
                override fun onLoad(coapResponse: CoapResponse) {
                    coapResponse.advanced().let {
                        trySendBlocking(it)
                    }
                }

                override fun onError() {

                }
            }).let {
                // Suspends until the collector cancels or an observer callback closes the flow.
                // proactiveCancel then asks the server to stop sending notifications.
                awaitClose {
                    it.proactiveCancel()
                }
            }
        }
    }

    /**
     * Matching is case-sensitive. Any name other than the four listed must match a CoAP.Code
     * constant exactly, so "get" makes valueOf throw IllegalArgumentException.
     */
    private fun getMethodCode(method: String): CoAP.Code {
        return when (method) {
            "GET" -> CoAP.Code.GET
            "PUT" -> CoAP.Code.PUT
            "POST" -> CoAP.Code.POST
            "DELETE" -> CoAP.Code.DELETE
            else -> CoAP.Code.valueOf(method)
        }
    }
}
