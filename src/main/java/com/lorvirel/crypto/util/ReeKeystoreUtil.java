/*
 * Keeps one process-wide software AES key and uses it to wrap and unwrap DEKs with AES-GCM. The
 * single instance is created on the first getInstance call. Every failure is logged and reported
 * as null rather than thrown.
 */
package com.lorvirel.crypto.util;

import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * REE (普通执行环境) 密钥: 进程内生成并持有的软件 AES-256 密钥, 以 AES/GCM/NoPadding 加解密 DEK.
 * 输出格式与 TeeKeystoreUtil 相同: IV(12) + 密文 + tag(16). 密钥随进程存在, 所以封装的 DEK
 * 只在本进程内可解 (传输加密的请求/响应足够).
 */
public class ReeKeystoreUtil {
    private static final String TAG = "ReeKeystoreUtil";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    private final SecretKey mSecretKey;

    /**
     * The JVM initialises the nested holder class on first access, so the key is generated once,
     * lazily, without explicit locking.
     */
    private static class Holder {
        private static final ReeKeystoreUtil INSTANCE = new ReeKeystoreUtil();
    }

    private ReeKeystoreUtil() {
        SecretKey key = null;
        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
            keyGenerator.init(256, new SecureRandom());
            key = keyGenerator.generateKey();
        } catch (Exception e) {
            LogUtil.e(TAG, "init", "generate key failed: " + e.getMessage());
        }
        // If generation failed, the key stays null, and every later encrypt or decrypt returns
        // null.
        mSecretKey = key;
    }

    public static ReeKeystoreUtil getInstance() {
        return Holder.INSTANCE;
    }

    public byte[] encrypt(byte[] plaintext) {
        if (mSecretKey == null || plaintext == null) {
            LogUtil.e(TAG, "encrypt", "SecretKey or plaintext is null.");
            return null;
        }
        try {
            byte[] iv = CryptoUtil.createIv(IV_LENGTH);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, mSecretKey, new GCMParameterSpec(TAG_BITS, iv));
            // A fresh IV per call is put in front of the result, so a 32-byte DEK becomes 12 + 32
            // + 16 = 60 bytes.
            return TransformUtil.mergeByteArray(iv, cipher.doFinal(plaintext));
        } catch (Exception e) {
            LogUtil.e(TAG, "encrypt", "Encryption failed: " + e.getMessage());
            return null;
        }
    }

    public byte[] decrypt(byte[] encryptedData) {
        // Input of 12 bytes or fewer has no room for ciphertext, so it is rejected before the
        // cipher runs.
        if (mSecretKey == null || encryptedData == null || encryptedData.length <= IV_LENGTH) {
            LogUtil.e(TAG, "decrypt", "Invalid cipherText or length too short.");
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, mSecretKey,
                    new GCMParameterSpec(TAG_BITS, Arrays.copyOf(encryptedData, IV_LENGTH)));
            // A tag mismatch, such as data wrapped in another process under a different key,
            // throws and ends as null.
            return cipher.doFinal(encryptedData, IV_LENGTH, encryptedData.length - IV_LENGTH);
        } catch (Exception e) {
            LogUtil.e(TAG, "decrypt", "Decryption failed: " + e.getMessage());
            return null;
        }
    }
}
