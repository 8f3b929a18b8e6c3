/*
 * Transforms a stream with AES-CTR under a DEK and a 16-byte IV, exposed as an Okio source.
 * Without HMAC the cipher runs lazily as the source is read. With HMAC the whole input is buffered
 * in memory: on encryption a 32-byte HmacSHA256 tag over the ciphertext is appended, and on
 * decryption that tag is checked before the cipher runs.
 */
package com.lorvirel.crypto.engine;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okio.Okio;
import okio.Source;

/**
 * 传输加解密引擎: 以 DEK 和 16 字节 IV 做 AES/CTR 流式加解密.
 * mode 1 (加密): source() 给出密文, 密钥材料由 getCipherMaterial() 另行发送.
 * mode 2 (解密): 输入流 (已读过 TLV 头的) 余下部分为密文, source() 给出明文.
 * hmac 为 true 时, 密文后附 32 字节 HmacSHA256(DEK, 密文), 解密时先校验.
 */
public class EngineTransCipher {
    private static final String TRANSFORMATION = "AES/CTR/NoPadding";
    private static final String HMAC_ALGORITHM = "HmacSHA256";
    private static final int HMAC_LENGTH = 32;

    private final int mMode;
    private final byte[] mCipherMaterial;
    private final byte[] mKey;
    private final InputStream mInputStream;
    private final boolean mHmac;
    private final Cipher mCipher;

    public EngineTransCipher(int mode, byte[] cipherMaterial, byte[] key, byte[] iv,
                             InputStream inputStream, boolean hmac) throws GeneralSecurityException {
        // Only Cipher.ENCRYPT_MODE (1) and DECRYPT_MODE (2) are accepted; any other mode fails
        // before a Cipher is created.
        if (mode != Cipher.ENCRYPT_MODE && mode != Cipher.DECRYPT_MODE) {
            throw new UnsupportedOperationException("unsupported mode: " + mode);
        }
        if (key == null || iv == null || inputStream == null) {
            throw new IllegalArgumentException("key, iv and inputStream must not be null!");
        }
        mMode = mode;
        mCipherMaterial = cipherMaterial;
        mKey = key;
        mInputStream = inputStream;
        mHmac = hmac;
        // CTR uses no padding, so the output length equals the input length. The cipher keeps its
        // counter between reads, so one instance serves one stream.
        mCipher = Cipher.getInstance(TRANSFORMATION);
        mCipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
    }

    /**
     * TLV 格式的密钥材料.
     */
    public byte[] getCipherMaterial() {
        return mCipherMaterial;
    }

    /**
     * 加密时为密文, 解密时为明文.
     */
    public Source source() throws IOException {
        if (!mHmac) {
            // CipherInputStream transforms the data on each read, so this path does not hold the
            // whole input in memory.
            return Okio.source(new CipherInputStream(mInputStream, mCipher));
        }
        try {
            Mac mac = Mac.getInstance(HMAC_ALGORITHM);
            mac.init(new SecretKeySpec(mKey, HMAC_ALGORITHM));
            // Reads the stream to its end, so a second call to source() finds no input left.
            byte[] input = readAll(mInputStream);
            if (mMode == Cipher.ENCRYPT_MODE) {
                byte[] cipherText = mCipher.doFinal(input);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write(cipherText);
                out.write(mac.doFinal(cipherText));
                return Okio.source(new ByteArrayInputStream(out.toByteArray()));
            }
            // Decryption input must hold at least the 32-byte tag. For a 100-byte input, bytes 0
            // to 67 are ciphertext and bytes 68 to 99 are the tag.
            if (input.length < HMAC_LENGTH) {
                throw new IOException("cipher text too short for hmac");
            }
            byte[] cipherText = Arrays.copyOf(input, input.length - HMAC_LENGTH);
            byte[] tag = Arrays.copyOfRange(input, input.length - HMAC_LENGTH, input.length);
            // MessageDigest.isEqual compares every byte rather than stopping at the first
            // difference.
            if (!MessageDigest.isEqual(tag, mac.doFinal(cipherText))) {
                throw new IOException("hmac mismatch");
            }
            return Okio.source(new ByteArrayInputStream(mCipher.doFinal(cipherText)));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public void close() {
        try {
            // A failure to close the wrapped input is printed and not thrown.
            mInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static byte[] readAll(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = inputStream.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
