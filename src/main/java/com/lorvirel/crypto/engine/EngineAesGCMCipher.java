/*
 * Encrypts and decrypts whole byte arrays with AES-GCM under a key the engine holds, beside the
 * cipher material that travels with the data. Each encrypt draws a fresh IV and puts it first, so
 * decrypt needs only the returned bytes and the same key.
 */
package com.lorvirel.crypto.engine;

import com.lorvirel.crypto.util.CryptoUtil;
import com.lorvirel.crypto.util.TransformUtil;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/GCM 数据块加解密引擎: 输出为 IV(12) + 密文 + tag(16).
 */
public class EngineAesGCMCipher {
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    private final byte[] mKey;
    private final byte[] mCipherMaterial;

    public EngineAesGCMCipher(byte[] key, byte[] cipherMaterial) {
        mKey = key;
        mCipherMaterial = cipherMaterial;
    }

    public byte[] getCipherMaterial() {
        return mCipherMaterial;
    }

    public byte[] encrypt(byte[] plaintext) throws GeneralSecurityException {
        // Worked example: a 20-byte plaintext comes out as 12 + 20 + 16 = 48 bytes.
        byte[] iv = CryptoUtil.createIv(IV_LENGTH);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(mKey, "AES"), new GCMParameterSpec(TAG_BITS, iv));
        return TransformUtil.mergeByteArray(iv, cipher.doFinal(plaintext));
    }

    public byte[] decrypt(byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(mKey, "AES"),
                new GCMParameterSpec(TAG_BITS, Arrays.copyOf(data, IV_LENGTH)));
        // The first 12 bytes are the IV and the rest is ciphertext plus tag. A changed byte or a
        // wrong key makes doFinal throw AEADBadTagException instead of returning data.
        return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
    }
}
