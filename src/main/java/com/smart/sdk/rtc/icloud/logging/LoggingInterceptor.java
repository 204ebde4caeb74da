/*
 * OkHttp interceptor that writes each request and its response to an SLF4J logger at debug level
 * and passes both through unchanged. intercept runs logRequest first, then logResponse, which
 * makes the single chain.proceed call and times it. Bodies are copied or peeked into okio buffers
 * for logging, so the caller still gets a readable response. When debug is off, both steps skip
 * all formatting and only forward the call.
 */
package com.smart.sdk.rtc.icloud.logging;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.charset.UnsupportedCharsetException;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;

import okio.Buffer;
import okio.BufferedSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoggingInterceptor implements Interceptor {

    private final Logger logger;

    /**
     * The name picks the SLF4J logger, so each instance can be switched to debug on its own
     * through logging configuration.
     */
    public LoggingInterceptor(String name) {
        this.logger = LoggerFactory.getLogger(name);
    }

    /**
     * Never proceeds the chain; it only reads the request and returns it as is, leaving the
     * network call to logResponse.
     */
    private Request logRequest(Chain chain) throws IOException {
        // Checked once per request, so a level change mid-request only affects the next call.
        boolean loggable = isLoggable();
        Request request = chain.request();
        if (!loggable) {
            return request;
        }

        StringBuilder builder = new StringBuilder();
        builder.append("--> ")
                .append(request.method())
                .append(' ')
                .append(request.url());

        RequestBody requestBody = request.body();
        if (requestBody == null) {
            builder.append(System.lineSeparator())
                    .append("--> END ")
                    .append(request.method());
            log(builder.toString());
            return request;
        } else if (this.isEncodedBody(request.headers())) {
            builder.append(System.lineSeparator())
                    .append("--> END ")
                    .append(request.method())
                    .append(" (encoded body omitted)");
            log(builder.toString());
            return request;
        }

        // The body is written into a fresh buffer, and the request object passed on is not
        // modified.
        Buffer buffer = new Buffer();
        requestBody.writeTo(buffer);
        // UTF-8 is used when there is no Content-Type or it names no charset.
        Charset charset = StandardCharsets.UTF_8;
        MediaType contentType = requestBody.contentType();
        if (contentType != null) {
            charset = contentType.charset(StandardCharsets.UTF_8);
            assert charset != null;
        }

        // Text bodies are printed in full, while binary bodies are reported only by their declared
        // length.
        if (this.isPlainText(buffer)) {
            builder.append(System.lineSeparator())
                    .append(buffer.readString(charset))
                    .append(System.lineSeparator())
                    .append("--> END ")
                    .append(request.method())
                    .append(" (")
                    .append(requestBody.contentLength())
                    .append("-byte body)");
            log(builder.toString());
            return request;
        } else {
            builder.append(System.lineSeparator())
                    .append("--> END ")
                    .append(request.method())
                    .append(" (binary ")
                    .append(requestBody.contentLength())
                    .append("-byte body omitted)");
            log(builder.toString());
            return request;
        }
    }

    /**
     * Always calls chain.proceed exactly once, whether or not logging is enabled.
     */
    private Response logResponse(Chain chain, Request request) throws IOException {
        if (!isLoggable()) {
            return chain.proceed(request);
        }

        // The timer starts just before proceed, so the logged time covers the rest of the chain,
        // including the network round trip.
        long startTime = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            logger.warn("<-- HTTP FAILED: ", e);
            throw e;
        }

        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startTime);

        StringBuilder builder = new StringBuilder();
        builder.append("<-- ")
                .append(response.code())
                .append(' ')
                .append(response.message())
                .append(' ')
                .append(response.request().url())
                .append(" (")
                .append(tookMs)
                .append("ms)");

        // OkHttp's hasBody returns false for cases such as HEAD requests and 204 or 304 responses,
        // which end the log entry with no body line.
        if (!HttpHeaders.hasBody(response)) {
            builder.append(System.lineSeparator())
                    .append("<-- END HTTP");
            log(builder.toString());
            return response;
        }

        if (isEncodedBody(response.headers())) {
            builder.append(System.lineSeparator())
                    .append("<-- END HTTP (encoded body omitted)");
            log(builder.toString());
            return response;
        }

        ResponseBody responseBody = response.body();
        BufferedSource source = responseBody.source();
        // Buffer the whole body so it can be logged without consuming it
        source.request(Long.MAX_VALUE);
        Buffer buffer = source.getBuffer();

        Charset charset = StandardCharsets.UTF_8;
        MediaType contentType = responseBody.contentType();
        if (contentType != null) {
            // An unknown charset name in the header throws here. The body is then left unlogged,
            // but the response is still returned.
            try {
                charset = contentType.charset(StandardCharsets.UTF_8);
                if (charset == null) {
                    charset = StandardCharsets.UTF_8;
                }
            } catch (UnsupportedCharsetException e) {
                builder.append(System.lineSeparator())
                        .append("Couldn't decode the response body; charset is likely malformed.")
                        .append(System.lineSeparator())
                        .append("<-- END HTTP");
                log(builder.toString());
                return response;
            }
        }

        if (!isPlainText(buffer)) {
            builder.append(System.lineSeparator())
                    .append("<-- END HTTP (binary ")
                    .append(buffer.size())
                    .append("-byte body omitted)");
            log(builder.toString());
            return response;
        }

        // An empty body adds no text line, only the closing line with a 0-byte size.
        if (buffer.size() > 0) {
            builder.append(System.lineSeparator())
                    .append(buffer.clone().readString(charset));
        }
        builder.append(System.lineSeparator())
                .append("<-- END HTTP (")
                .append(buffer.size())
                .append("-byte body)");
        log(builder.toString());
        return response;
    }

    // Writes the message in chunks of at most 2048 characters
    private void log(String msg) {
        // Long messages are split so no single debug entry is over-long. For example, 5000
        // characters are logged as 0–2048, 2048–4096 and 4096–5000.
        if (isLoggable()) {
            int num = msg.length();
            for (int i = 0; i < num; i += 2048) {
                int end = Math.min(i + 2048, num);
                logger.debug(msg.substring(i, end));
            }
        }
    }

    /**
     * Re-evaluated on every call, so changing the logger level at runtime takes effect
     * immediately.
     */
    private boolean isLoggable() {
        return logger.isDebugEnabled();
    }

    /**
     * A missing header or "identity" (any case) counts as unencoded. Any other value, such as
     * "gzip", makes the body be skipped.
     */
    private boolean isEncodedBody(Headers headers) {
        String contentEncoding = headers.get("Content-Encoding");
        return contentEncoding != null && !contentEncoding.equalsIgnoreCase("identity");
    }

    // Treats the body as text if its first code points contain no control characters other than whitespace
    private boolean isPlainText(Buffer buffer) {
        try {
            Buffer prefix = new Buffer();
            // At most 64 bytes are copied, and at most 16 code points are checked, so the test is
            // cheap even for large bodies.
            long byteCount = buffer.size() < 64L ? buffer.size() : 64L;
            buffer.copyTo(prefix, 0L, byteCount);

            for (int i = 0; i < 16 && !prefix.exhausted(); ++i) {
                int codePoint = prefix.readUtf8CodePoint();
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            return false;
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = this.logRequest(chain);
        return this.logResponse(chain, request);
    }
}
