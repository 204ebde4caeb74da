/*
 * Identity Codec that CipherFactory returns for unrecognised names; every method returns its own
 * argument, the same String or array reference, untouched.
 */
package com.smart.sdk.rtc.crypto;

/**
 * 不做加密，原样返回
 *
 */
class NoOpCipher implements Codec {

    @Override
    public String encryptString(String sourceText) {
        return sourceText;
    }

    @Override
    public byte[] encrypt(byte[] plainText) {
        return plainText;
    }

    @Override
    public String decryptString(String destinationText) {
        return destinationText;
    }

    @Override
    public byte[] decrypt(byte[] ciphertext) {
        return ciphertext;
    }
}
