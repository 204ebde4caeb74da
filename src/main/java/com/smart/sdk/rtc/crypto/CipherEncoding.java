/*
 * Returns the JDK's basic Base64 encoder and decoder; the private constructor blocks instances.
 */
package com.smart.sdk.rtc.crypto;

import java.util.Base64;

/**
 * 密文的文本编码（Base64）
 */
final class CipherEncoding {
    private CipherEncoding() {
    }

    static Base64.Encoder encoder() {
        return Base64.getEncoder();
    }

    static Base64.Decoder decoder() {
        return Base64.getDecoder();
    }
}
