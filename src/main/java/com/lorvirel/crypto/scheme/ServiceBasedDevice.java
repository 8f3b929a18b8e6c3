/*
 * Builds the three engine kinds from cipher material whose key goes through the KEYSTORE key type,
 * with no public key involved. Each factory method asks CipherMaterialUtil for a
 * CipherMaterialEntity built from the caller's material, mode and stream. It then passes the
 * entity's key and TLV material to the engine constructor, and for the stream engine also its IV.
 * If no entity comes back, or the stream engine fails to construct, the method returns null
 * instead of throwing, except that UnsupportedOperationException is passed on.
 */
package com.lorvirel.crypto.scheme;

import android.os.Build;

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
import com.lorvirel.crypto.exception.SeException;
import com.lorvirel.crypto.util.CipherMaterialUtil;
import com.lorvirel.crypto.util.LogUtil;
import com.lorvirel.crypto.util.TeeKeystoreUtil;

import java.io.InputStream;

/**
 * ServiceBased方案 工厂类, 创建加解密引擎对象, 本方案为基于Device的加解密
 */
@Keep
@RequiresApi(api = Build.VERSION_CODES.M)
public final class ServiceBasedDevice implements AndesCryptoKit {

    /**
     * Log tag taken from the simple class name and passed to every LogUtil.e call below.
     */
    private static final String TAG = ServiceBasedDevice.class.getSimpleName();

    /**
     * The configuration is not read here; the only work is calling TeeKeystoreUtil.getInstance()
     * at construction time, and its result is discarded.
     */
    public ServiceBasedDevice(@NonNull ConfigureEntity configureEntity) {
        TeeKeystoreUtil.getInstance();
    }

    @Override
    public EngineAesGCMCipher newEngineAesGCMCipher(byte[] cipherMaterial) {
        CipherMaterialEntity cipherMaterialEntity = null;
        try {
            // A null public key is passed along with the KEYSTORE type; an SeException is printed
            // and swallowed, which leaves the entity null for the check below.
            cipherMaterialEntity = CipherMaterialUtil.getGcmCipherMaterialEntity(EncryptKeyType.KEYSTORE, null, cipherMaterial);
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
            // File engines never request HMAC, so false is passed in the hmac position.
            cipherMaterialEntity = CipherMaterialUtil.getCipherMaterialEntity(EncryptKeyType.KEYSTORE, null, mode,
                    cipherMaterial, inputStream, false);
        } catch (SeException e) {
            e.printStackTrace();
        }
        if (cipherMaterialEntity == null) {
            LogUtil.e(TAG, "newEngineFileCipher", "cipher material is null!");
            return null;
        }
        // The file engine takes TLV material before the key, the reverse of the GCM engine's
        // argument order above.
        EngineFileCipher engineFileCipher = new EngineFileCipher(mode, cipherMaterialEntity.getTlvCipherMaterial(),
                cipherMaterialEntity.getKey(), inputStream, randomFileLinkNum);
        return engineFileCipher;
    }

    @Override
    public EngineTransCipher newEngineTransCipher(int mode, byte[] cipherMaterial,
                                                  InputStream inputStream, boolean hmac) {
        CipherMaterialEntity cipherMaterialEntity = null;
        try {
            cipherMaterialEntity = CipherMaterialUtil.getCipherMaterialEntity(EncryptKeyType.KEYSTORE, null, mode,
                    cipherMaterial, inputStream, hmac);
        } catch (SeException e) {
            e.printStackTrace();
        }
        if (cipherMaterialEntity == null) {
            LogUtil.e(TAG, "newEngineTransCipher", "cipher material is null!");
            return null;
        }
        EngineTransCipher engineTransCipher = null;
        try {
            // The IV also comes from the entity. UnsupportedOperationException from the
            // constructor is rethrown unchanged, while any other exception is printed, logged and
            // turned into a null return.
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
