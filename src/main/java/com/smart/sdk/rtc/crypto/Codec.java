package com.smart.sdk.rtc.crypto;

/**
 * 加密字符串
 *
 */
public interface Codec {

    /**
     * 加密，并返回字符串
     *
     * @param sourceText 待加密文字
     * @return 加密后的文字
     */
    String encryptString(String sourceText);

    byte[] encrypt(byte[] plainText);

    /**
     * 解密，并返回字符串
     *
     * @param destinationText 待解密文字
     * @return 解密后的文字
     */
    String decryptString(String destinationText);

    byte[] decrypt(byte[] ciphertext);
}
