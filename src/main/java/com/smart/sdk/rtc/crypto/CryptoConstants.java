/*
 * Shared constants; ALGORITHM is the name that CipherFactory maps to AesCipher.
 */
package com.smart.sdk.rtc.crypto;

public interface CryptoConstants {
    String EMPTY = "";

    String ALGORITHM = "AES";
}
