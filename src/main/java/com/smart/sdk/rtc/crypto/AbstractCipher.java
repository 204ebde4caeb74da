/*
 * Template for block ciphers: subclasses supply the transformation, key and parameters, and this
 * class does the padding, encoding and charset work. encrypt zero-pads the input to a whole number
 * of blocks, encrypts it and passes the result through CipherEncoding's encoder. decrypt reverses
 * this by decoding, decrypting and stripping trailing zero bytes. On a GeneralSecurityException
 * both methods log a warning and return their input unchanged. The String variants convert with
 * the charset, which is UTF-8 unless another one is given.
 */
package com.smart.sdk.rtc.crypto;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class AbstractCipher implements Codec {
    private Logger logger = LoggerFactory.getLogger("mili_link");
    protected Charset charset;

    AbstractCipher() {
        this(StandardCharsets.UTF_8);
    }

    AbstractCipher(Charset charset) {
        this.charset = charset;
    }

    @Override
    public final String encryptString(String plainText) {
        // The encoded ciphertext bytes are turned into text with the same charset, and
        // decryptString reads them back the same way.
        byte[] destinationBytes = encrypt(plainText.getBytes(charset));
        return new String(destinationBytes, charset);
    }

    protected abstract Key createKey();

    /**
     * A fresh Cipher is created and initialised on every call, so encrypt and decrypt share no
     * cipher state.
     */
    protected final Cipher createCipher(int encryptMode) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(getTransformation());
        cipher.init(encryptMode, createKey(), createParams());

        return cipher;
    }

    @Override
    public final byte[] encrypt(byte[] sourceBytes) {
        try {
            Cipher cipher = createCipher(Cipher.ENCRYPT_MODE);
            int blockSize = cipher.getBlockSize();
            int sourceSize = sourceBytes.length;
            // 以 0 补齐到块大小的整数倍
            int plaintextSize = (sourceSize % blockSize) == 0 ? sourceSize : (sourceSize + (blockSize - sourceSize % blockSize));

            // Java zero-fills new arrays, so copying the source leaves the padding bytes as zeros.
            byte[] plaintext = new byte[plaintextSize];
            System.arraycopy(sourceBytes, 0, plaintext, 0, sourceBytes.length);
            byte[] ciphertext = cipher.doFinal(plaintext);
            return CipherEncoding.encoder().encode(ciphertext);
        } catch (GeneralSecurityException e) {
            logger.warn("加密失败！", e);
            return sourceBytes;
        }
    }

    @Override
    public final String decryptString(String destinationText) {
        byte[] decryptBytes = decrypt(destinationText.getBytes(charset));
        return new String(decryptBytes, charset);
    }

    protected abstract AlgorithmParameterSpec createParams();

    @Override
    public final byte[] decrypt(byte[] destinationBytes) {
        try {
            Cipher cipher = createCipher(Cipher.DECRYPT_MODE);

            // Decoding must happen before doFinal, mirroring encrypt, which encodes after doFinal.
            byte[] plaintext = cipher.doFinal(CipherEncoding.decoder().decode(destinationBytes));
            int size = plaintext.length;
            while (size > 0 && plaintext[size - 1] == 0) size--; // 去掉加密时补齐的 0
            // Example: a 32-byte result ending in 12 zero bytes comes back as 20 bytes.
            return java.util.Arrays.copyOf(plaintext, size);
        } catch (GeneralSecurityException e) {
            logger.warn("解密失败！", e);
            return destinationBytes;
        }
    }

    protected abstract String getTransformation();
}
