package com.lorvirel.crypto.util;

import android.util.Base64;

import com.lorvirel.crypto.exception.SeException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

/**
 * 密钥工具类: DEK 生成, IV 生成, 用服务端公钥封装 DEK, SE 加解密.
 */
public class CryptoUtil {
    private static final String TAG = "CryptoUtil";
    private static final int AES_KEY_BITS = 256;
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * RSA-OAEP with SHA-256 for both the digest and MGF1, spelled out so every provider agrees.
     */
    public static final String RSA_TRANSFORMATION = "RSA/ECB/OAEPWithSHA-256AndMGF1Padding";
    public static final OAEPParameterSpec OAEP_SPEC = new OAEPParameterSpec("SHA-256", "MGF1",
            MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT);

    /**
     * 生成 AES-256 数据密钥 (DEK), 失败返回 null.
     */
    public static byte[] createAesKey() {
        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
            keyGenerator.init(AES_KEY_BITS, RANDOM);
            return keyGenerator.generateKey().getEncoded();
        } catch (Exception e) {
            LogUtil.e(TAG, "createAesKey", "create aes key failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * 生成 length 字节的随机 IV.
     */
    public static byte[] createIv(int length) {
        byte[] iv = new byte[length];
        RANDOM.nextBytes(iv);
        return iv;
    }

    /**
     * 用服务端 RSA 公钥封装 DEK, 只有持有私钥的服务端能解开. 失败返回 null.
     * @param publicKey Base64 的 X.509 SubjectPublicKeyInfo, 可带 PEM 头尾
     */
    public static byte[] sealDEKByAsymKey(byte[] dek, String publicKey) {
        if (dek == null || publicKey == null) {
            return null;
        }
        try {
            String base64 = publicKey.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64, Base64.NO_WRAP)));
            Cipher cipher = Cipher.getInstance(RSA_TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key, OAEP_SPEC);
            return cipher.doFinal(dek);
        } catch (Exception e) {
            LogUtil.e(TAG, "sealDEKByAsymKey", "seal dek failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * 用安全芯片加密 DEK. 本机没有可用的 SE 时返回 null, 调用方随之降级到 keystore.
     */
    public static byte[] seEncrypt(byte[] plainKey) {
        LogUtil.e(TAG, "seEncrypt", "secure element not available");
        return null;
    }

    /**
     * 用安全芯片解密 DEK. 本机没有可用的 SE, SE 封装的 DEK 无法解开.
     */
    public static byte[] seDecrypt(byte[] seCipherKey, byte[] sha256DEK) {
        throw new SeException("secure element not available");
    }
}
