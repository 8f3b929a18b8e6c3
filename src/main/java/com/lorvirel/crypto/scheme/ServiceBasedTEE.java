/*
 * Builds the three engine kinds from cipher material obtained through CipherMaterialUtil with a
 * public key from the configuration. The GCM engine uses the KEYSTORE key type, while the two
 * stream engines use SE. Each engine takes the key and TLV material from the returned
 * CipherMaterialEntity, and the stream engine also takes its IV. A missing entity yields null;
 * only the GCM path catches SeException.
 */
package com.lorvirel.crypto.scheme;

import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Keep;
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
import com.lorvirel.crypto.util.TeeKeystoreUtil;

import java.io.InputStream;

/**
 * ServiceBased方案(TEE) 工厂类, 创建加解密引擎对象, 本方案为基于TEE的加解密
 */
@Keep
@RequiresApi(api = Build.VERSION_CODES.M)
public final class ServiceBasedTEE implements AndesCryptoKit {

    private static final String TAG = ServiceBasedTEE.class.getSimpleName();

    private final String mPublicKey;

    /**
     * The configuration is dereferenced at once. An empty public key throws AuthException before
     * TeeKeystoreUtil.getInstance() is ever called.
     */
    public ServiceBasedTEE(ConfigureEntity configureEntity) throws AuthException {
        if (TextUtils.isEmpty(configureEntity.getPublicKey())) {
            LogUtil.e(TAG, "init", "public key is null!");
            throw new AuthException("public key is null!");
        }
        this.mPublicKey = configureEntity.getPublicKey();

        TeeKeystoreUtil.getInstance();
    }

    @Override
    public EngineAesGCMCipher newEngineAesGCMCipher(byte[] cipherMaterial) {
        CipherMaterialEntity cipherMaterialEntity = null;
        try {
            // KEYSTORE type with the public key; an SeException is printed and swallowed, which
            // leaves the entity null for the check below.
            cipherMaterialEntity = CipherMaterialUtil.getGcmCipherMaterialEntity(EncryptKeyType.KEYSTORE, mPublicKey, cipherMaterial);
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
        // SE type here, and the call is not wrapped in a try, so whatever it throws reaches the
        // caller instead of becoming null. hmac is fixed to false for files.
        CipherMaterialEntity cipherMaterialEntity = CipherMaterialUtil.getCipherMaterialEntity(EncryptKeyType.SE, mPublicKey, mode,
                cipherMaterial, inputStream, false);
        if (cipherMaterialEntity == null) {
            LogUtil.e(TAG, "newEngineFileCipher", "cipher material is null!");
            return null;
        }
        // Key and TLV material go in the reverse of the GCM constructor's order.
        EngineFileCipher engineFileCipher = new EngineFileCipher(mode,
                cipherMaterialEntity.getTlvCipherMaterial(), cipherMaterialEntity.getKey(), inputStream, randomFileLinkNum);
        return engineFileCipher;
    }

    @Override
    public EngineTransCipher newEngineTransCipher(int mode, byte[] cipherMaterial,
                                                  InputStream inputStream, boolean hmac) {
        CipherMaterialEntity cipherMaterialEntity = CipherMaterialUtil.getCipherMaterialEntity(EncryptKeyType.SE, mPublicKey, mode,
                cipherMaterial, inputStream, hmac);
        if (cipherMaterialEntity == null) {
            LogUtil.e(TAG, "newEngineTransCipher", "cipher material is null!");
            return null;
        }
        EngineTransCipher engineTransCipher = null;
        // UnsupportedOperationException is rethrown; other construction failures are printed,
        // logged and returned as null.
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
