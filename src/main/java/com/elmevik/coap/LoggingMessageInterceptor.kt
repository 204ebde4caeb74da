/*
 * Logs outgoing CoAP requests and incoming responses at debug level by hooking into Californium's
 * message interception. Each hook launches a coroutine on the given scope to do the logging, so
 * the hook returns at once, and lines from different messages can appear out of order or after
 * later traffic. Each message logs a header, then its mid and token, then its options, and then
 * its payload only when one is present.
 */
package com.elmevik.coap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.eclipse.californium.core.coap.Request
import org.eclipse.californium.core.coap.Response
import org.eclipse.californium.core.network.interceptors.MessageInterceptorAdapter
import org.slf4j.Logger

internal class LoggingMessageInterceptor(
    private val logger: Logger,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.IO),
) : MessageInterceptorAdapter() {

    override fun sendRequest(request: Request) {
        // The message fields are read when the coroutine runs, not when the hook is called.
        scope.launch {
            logger.debug("[CoAP] --> ${request.type}-${request.code} ${request.destinationContext}")
            logger.debug("[CoAP]     mid=${request.mid}, token=${request.tokenString}")
            logger.debug("[CoAP]     options: ${request.options}")
            // This drops both a null and an empty payload string, so no blank payload line is
            // written.
            request.payloadString.takeIf { it?.isNotEmpty() == true }?.let { payload ->
                logger.debug("[CoAP]     $payload")
            }
        }
    }

    override fun receiveResponse(response: Response) {
        scope.launch {
            logger.debug("[CoAP] <-- ${response.type}-${response.code} ${response.sourceContext}")
            logger.debug("[CoAP]     mid=${response.mid}, token=${response.tokenString}")
            logger.debug("[CoAP]     options: ${response.options}")
            response.payloadString.takeIf { it?.isNotEmpty() == true }?.let { payload ->
                logger.debug("[CoAP]     $payload")
            }
        }
    }
}
