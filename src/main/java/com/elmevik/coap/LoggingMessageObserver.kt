/*
 * Logs the lifecycle callbacks of one CoAP exchange. Failures (reject, timeout, send error and
 * response-handling error) go out at warn level, with the throwable when there is one. Connection,
 * sending, retransmission, acknowledgement, completion and cancel events go out at trace level, so
 * they only show when trace logging is on. Arrows mark the direction: --> for outgoing, <-- for
 * incoming results and --- for local state changes.
 */
package com.elmevik.coap

import org.eclipse.californium.core.coap.MessageObserver
import org.eclipse.californium.core.coap.Response
import org.eclipse.californium.elements.EndpointContext
import org.slf4j.Logger

internal class LoggingMessageObserver(
    private val logger: Logger,
) : MessageObserver {

    /**
     * This is left empty on purpose, so a successful response adds no log line here.
     */
    override fun onResponse(response: Response) {}

    override fun onReject() {
        logger.warn("[CoAP] <-- onReject")
    }

    override fun onTimeout() {
        logger.warn("[CoAP] <-- onTimeout")
    }

    override fun onSendError(error: Throwable) {
        logger.warn("[CoAP] <-- onSendError", error)
    }

    override fun onResponseHandlingError(cause: Throwable) {
        logger.warn("[CoAP] <-- onResponseHandlingError", cause)
    }

    override fun isInternal(): Boolean = false

    override fun onConnecting() {
        logger.trace("[CoAP] --- onConnecting")
    }

    override fun onReadyToSend() {
        logger.trace("[CoAP] --- onReadyToSend")
    }

    override fun onContextEstablished(endpointContext: EndpointContext) {
        logger.trace("[CoAP] --- onContextEstablished: ${endpointContext.peerAddress}")
    }

    /**
     * The flag is true for a resend and false for the first transmission.
     */
    override fun onSent(retransmission: Boolean) {
        logger.trace("[CoAP] --- onSent: isRetransmission=$retransmission")
    }

    override fun onRetransmission() {
        logger.trace("[CoAP] --- onRetransmission")
    }

    /**
     * The DTLS flight number is logged as it is received, without checking it.
     */
    override fun onDtlsRetransmission(flight: Int) {
        logger.trace("[CoAP] --- onDtlsRetransmission: $flight")
    }

    override fun onTransferComplete() {
        logger.trace("[CoAP] <-- onTransferComplete")
    }

    override fun onAcknowledgement() {
        logger.trace("[CoAP] --- onAcknowledgement")
    }

    override fun onCancel() {
        logger.trace("[CoAP] --- onCancel")
    }
}
