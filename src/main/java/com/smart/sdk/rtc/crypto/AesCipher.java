/*
 * AES in CBC mode with no padding of its own, using a 16-byte key and a 16-byte IV, which is the
 * AES block size. AbstractCipher's zero padding keeps inputs block-aligned, as NoPadding requires.
 * The static block registers the BouncyCastle provider when the class is loaded.
 */
package com.smart.sdk.rtc.crypto;

import java.security.Key;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * AES 加密算法实现
 *
 */
class AesCipher extends AbstractCipher {

    static {
        // Security.addProvider does nothing if a provider with the same name is already installed,
        // so loading the class again is harmless.
        Security.addProvider(new BouncyCastleProvider());
    }

    // 占位向量，请替换为实际向量
    private final byte[] iv = new byte[16];
    // 占位密钥，请替换为实际密钥
    private final byte[] key = new byte[16];

    @Override
    protected Key createKey() {
        return new SecretKeySpec(key, "AES");
    }

    @Override
    protected AlgorithmParameterSpec createParams() {
        return new IvParameterSpec(iv);
    }

    @Override
    protected String getTransformation() {
        return "AES/CBC/NoPadding";
    }
}
