/*
 * Picks a Codec by algorithm name regardless of case: "AES" gives AesCipher, and any other name
 * gives NoOpCipher.
 */
package com.smart.sdk.rtc.crypto;

/**
 * 按算法名创建加密实现
 *
 */
public class CipherFactory {

    public static Codec create(String algorithm) {
        switch (algorithm.toUpperCase()) {
            case "AES":
                return new AesCipher();
            default:
                return new NoOpCipher();// 默认返回非加密实现
        }
    }
}
