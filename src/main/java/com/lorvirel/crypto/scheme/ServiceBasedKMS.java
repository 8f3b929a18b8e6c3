/*
 * Builds the three engine kinds from cipher material of the REE key type, protected with a public
 * key taken from the configuration. The constructor rejects a configuration that has no such key.
 * Each factory method then passes that key, together with the caller's material, mode and stream,
 * to CipherMaterialUtil to get a CipherMaterialEntity. The entity's key, TLV material and IV feed
 * the engine constructor. Missing material or a failed stream-engine construction returns null,
 * but UnsupportedOperationException is passed on.
 */
package com.lorvirel.crypto.scheme;

import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.lorvirel.crypto.api.AndesCryptoKit;
import com.lorvirel.crypto.engine.EngineAesGCMCipher;
import com.lorvirel.crypto.engine.EngineFileCipher;
import com.lorvirel.crypto.engine.EngineTransCipher;
import com.lorvirel.crypto.entity.CipherMaterialEntity;
import com.lorvirel.crypto.entity.ConfigureEntity;
import com.lorvirel.crypto.enums.EncryptKeyType;
import com.lorvirel.crypto.exception.AuthException;
import com.lorvirel.crypto.exception.SeException;
import com.lorvirel.crypto.util.CipherMaterialUtil;
import com.lorvirel.crypto.util.LogUtil;

import java.io.InputStream;

/**
 * ServiceBased方案 工厂类, 创建加解密引擎对象, 本方案为基于KMS的加解密
 */
@Keep
@RequiresApi(api = Build.VERSION_CODES.M)
public final class ServiceBasedKMS implements AndesCryptoKit {

    private static final String TAG = ServiceBasedKMS.class.getSimpleName();

    /**
     * Public key from the configuration; the constructor makes sure it is non-empty, and all three
     * factory methods read it without changing it.
     */
    private final String mPublicKey;

    public ServiceBasedKMS(@NonNull ConfigureEntity configureEntity) throws AuthException {
        // TextUtils.isEmpty is true for both null and the empty string, so either one stops
        // construction with an AuthException.
        if (TextUtils.isEmpty(configureEntity.getPublicKey())) {
            LogUtil.e(TAG, "init", "public key is null!");
            throw new AuthException("public key is null!");
        }
        this.mPublicKey = configureEntity.getPublicKey();
    }

    @Override
    public EngineAesGCMCipher newEngineAesGCMCipher(byte[] cipherMaterial) {
        CipherMaterialEntity cipherMaterialEntity = null;
        try {
            // REE type with the stored public key; an SeException is printed and swallowed, so the
            // null check below handles that case.
            cipherMaterialEntity = CipherMaterialUtil.getGcmCipherMaterialEntity(EncryptKeyType.REE, mPublicKey, cipherMaterial);
        } catch (SeException e) {
            e.printStackTrace();
        }
        if (cipherMaterialEntity == null) {
            LogUtil.e(TAG, "newEngineAesGCMCipher", "cipher material is null!");
            return null;
        }
        EngineAesGCMCipher engineAesGCMCipher = new EngineAesGCMCipher(cipherMaterialEntity.getKey(),
                cipherMaterialEntity.getTlvCipherMaterial());
        return engineAesGCMCipher;
    }

    @Override
    public EngineFileCipher newEngineFileCipher(int mode, byte[] cipherMaterial,
                                                InputStream inputStream, int randomFileLinkNum) {
        CipherMaterialEntity cipherMaterialEntity = null;
        try {
            // File engines never request HMAC, so false is passed here.
            cipherMaterialEntity = CipherMaterialUtil.getCipherMaterialEntity(EncryptKeyType.REE, mPublicKey, mode,
                    cipherMaterial, inputStream, false);
        } catch (SeException e) {
            e.printStackTrace();
        }
        if (cipherMaterialEntity == null) {
            LogUtil.e(TAG, "newEngineFileCipher", "cipher material is null!");
            return null;
        }
        // Arguments go in the order mode, TLV material, key, stream, then the caller's
        // randomFileLinkNum, unlike the GCM engine, which takes the key first.
        EngineFileCipher engineFileCipher = new EngineFileCipher(mode,
                cipherMaterialEntity.getTlvCipherMaterial(), cipherMaterialEntity.getKey(), inputStream, randomFileLinkNum);
        return engineFileCipher;
    }

    @Override
    public EngineTransCipher newEngineTransCipher(int mode, byte[] cipherMaterial,
                                                  InputStream inputStream, boolean hmac) {
        CipherMaterialEntity cipherMaterialEntity = null;
        try {
            cipherMaterialEntity = CipherMaterialUtil.getCipherMaterialEntity(EncryptKeyType.REE, mPublicKey, mode,
                    cipherMaterial, inputStream, hmac);
        } catch (SeException e) {
            e.printStackTrace();
        }
        if (cipherMaterialEntity == null) {
            LogUtil.e(TAG, "newEngineTransCipher", "cipher material is null!");
            return null;
        }
        EngineTransCipher engineTransCipher = null;
        // Only UnsupportedOperationException escapes; any other failure while building the engine
        // is printed, logged and turned into null.
        try {
            engineTransCipher = new EngineTransCipher(mode, cipherMaterialEntity.getTlvCipherMaterial(),
                    cipherMaterialEntity.getKey(), cipherMaterialEntity.getIv(), inputStream, hmac);
        } catch (UnsupportedOperationException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "newEngineTransCipher", "new Engine failed!");
            return null;
        }
        return engineTransCipher;
    }
}
