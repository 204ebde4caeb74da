/*
 * An OkHttp interceptor that logs each request and its response at debug level and returns both
 * unchanged. It logs the request text first, then proceeds the chain while timing it. It then logs
 * status, URL, elapsed milliseconds, an optional trace id and the body. A body is printed only
 * when it has no non-identity Content-Encoding and its first code points look like text; otherwise
 * only its size is logged. When debug logging is off, neither side reads a body.
 */
package com.elmevik.app.core.retrofit

import java.io.EOFException
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import java.util.concurrent.TimeUnit

import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.http.promisesBody

import okio.Buffer

import org.slf4j.Logger

class LoggingInterceptor(private val logger: Logger) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // The request is logged before the call proceeds, so its entry appears even if the call
        // then fails.
        return interceptResponse(chain, interceptRequest(chain))
    }

    private fun interceptRequest(chain: Interceptor.Chain): Request {
        if (!logger.isDebugEnabled) {
            return chain.request()
        }
        val request = chain.request()
        val method = request.method
        val sep = System.lineSeparator()
        var logText = StringBuilder().apply {
            append("[-->] $method ${request.url}")
            val body = request.body
            if (body == null) {
                append(sep)
                append("[-->] END $method")
            } else {
                if (bodyEncoded(request.headers)) {
                    append(sep)
                    append("[-->] END $method (encoded body omitted)")
                } else {
                    val buffer = Buffer()
                    // The body is written into a separate buffer for logging, while the request
                    // that is sent keeps its own body.
                    body.writeTo(buffer)

                    val mediaType = body.contentType()
                    // An unknown length is reported as -1, giving "-1-byte body" in the log.
                    val contentLength = body.contentLength()
                    var charset: Charset = StandardCharsets.UTF_8
                    mediaType?.let {
                        charset = it.charset(StandardCharsets.UTF_8)!!
                    }
                    if (isPlaintext(buffer)) {
                        // An empty body adds no content line, only the END line.
                        val requestBody = buffer.readString(charset)?.takeUnless { it.isEmpty() }
                        if (requestBody != null) {
                            append(sep)
                            append("[-->] $requestBody")
                        }
                        append(sep)
                        append("[-->] END $method ($contentLength-byte body)")
                    } else {
                        append(sep)
                        append("[-->] END $method (binary $contentLength-byte body omitted)")
                    }
                }
            }
        }.toString()
        log(logText)
        return request
    }

    private fun interceptResponse(chain: Interceptor.Chain, request: Request): Response {
        if (!logger.isDebugEnabled) {
            return chain.proceed(request)
        }
        val startTime = System.nanoTime()
        val response = chain.proceed(request)
        // The elapsed time covers everything after this interceptor, including the network round
        // trip.
        val tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startTime)
        val sep = System.lineSeparator()
        var logText = StringBuilder().apply {
            append("[<--] ${response.code} ${response.message} ${response.request.url} (${tookMs}ms)")
            val traceId = response.headers.get("X-B3-TraceId")
            if (traceId != null) {
                append(sep)
                append("[<--] X-B3-TraceId: $traceId")
            }
            // OkHttp treats HEAD responses, and 204 and 304 responses without a length or chunked
            // encoding, as having no body.
            if (!response.promisesBody()) {
                append(sep)
                append("[<--] END HTTP")
            } else {
                if (bodyEncoded(response.headers)) {
                    append(sep)
                    append("[<--] END HTTP (encoded body omitted)")
                } else {
                    val responseBody = response.body!!
                    val source = responseBody.source()
                    // Loads the whole body into the source's buffer without consuming it, so the
                    // caller can still read the full body afterwards.
                    source.request(Long.MAX_VALUE)
                    val buffer = source.buffer

                    val contentType = responseBody.contentType()
                    var charset: Charset = StandardCharsets.UTF_8
                    if (contentType != null) {
                        charset = contentType.charset(StandardCharsets.UTF_8)!!
                    }

                    // For a binary body this branch writes its own log entry and returns early,
                    // skipping the shared log call at the end.
                    if (!isPlaintext(buffer)) {
                        val logText = append(sep).append("[<--] END HTTP (binary ${buffer.size}-byte body omitted)")
                                .toString()
                        log(logText)
                        return response
                    }
                    if (buffer.size != 0L) {
                        append(sep).apply {
                            // Reads from a clone so that the original buffer stays full for the
                            // caller.
                            append("[<--] ${buffer.clone().readString(charset)}")
                        }
                    }
                    append(sep)
                    append("[<--] END HTTP (${buffer.size}-byte body)")
                }
            }
        }.toString()
        log(logText)
        return response
    }

    /**
     * A missing header or "identity" (case ignored) counts as unencoded; any other value, such as
     * gzip, counts as encoded.
     */
    private fun bodyEncoded(headers: Headers): Boolean {
        headers.get("Content-Encoding")?.let {
            return !it.equals("identity", true)
        }
        return false
    }

    /**
     * Treats a body as text if none of its first 16 code points, taken from at most 64 bytes, is a
     * control character other than whitespace. A tab or newline passes, while a NUL byte marks the
     * body as binary.
     */
    private fun isPlaintext(buffer: Buffer): Boolean {
        try {
            val prefix = Buffer()
            val byteCount: Long = if (buffer.size < 64) buffer.size else 64
            buffer.copyTo(prefix, 0, byteCount)
            for (i in 0..15) {
                if (prefix.exhausted()) {
                    break
                }
                val codePoint = prefix.readUtf8CodePoint()
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false
                }
            }
            return true
        } catch (e: EOFException) {
            // Truncated UTF-8 sequence.
            return false
        }
    }

    // Logs the message in chunks of at most 2048 characters.
    private fun log(message: String) {
        // A 5000-character message is logged as 2048, 2048 and 904 characters; an empty message
        // logs nothing.
        val length = message.length
        var start = 0
        while (start < length) {
            val end = (start + 2048).coerceAtMost(length)
            logger.debug(message.substring(start, end))
            start = end
        }
    }
}
