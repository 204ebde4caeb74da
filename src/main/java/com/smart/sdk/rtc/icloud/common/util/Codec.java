/*
 * Wraps java.util.Base64 in its standard, not URL-safe, alphabet behind small encoder and decoder
 * objects. getEncoder and getDecoder each return a new stateless instance. Encoded output is plain
 * ASCII, so turning it into a String as UTF-8 loses nothing.
 */
package com.smart.sdk.rtc.icloud.common.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base64 for the SDK's stored tokens, Basic credentials and signatures.
 */
public final class Codec {
    private Codec() {
    }

    public static Encoder getEncoder() {
        return new Encoder();
    }

    public static Decoder getDecoder() {
        return new Decoder();
    }

    public static final class Encoder {
        public byte[] transform(byte[] input) {
            return Base64.getEncoder().encode(input);
        }

        public String encode(byte[] input) {
            return new String(transform(input), StandardCharsets.UTF_8);
        }
    }

    public static final class Decoder {
        public byte[] transform(byte[] input) {
            // Throws IllegalArgumentException when the input is not valid Base64.
            return Base64.getDecoder().decode(input);
        }
    }
}
