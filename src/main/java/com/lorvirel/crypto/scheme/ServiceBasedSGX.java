/*
 * Builds the three engine kinds from a protobuf CipherMaterialV2 that is carried wrapped in TLV
 * form. New material holds one fresh AES data key sealed twice: once by the configured public key
 * as server material and once by the REE keystore as client material. The engine key comes from
 * decrypting the client copy, except that the stream engine reuses a key it has just created. On
 * encryption the two stream engines refresh the IV and may attach a time-based remote attestation
 * nonce. Whether they do depends on the configured attestation type and on the shared
 * isFirstRemoteAttestation flag, which the decrypt paths clear once they parse material whose
 * attestation status is 0.
 */
package com.lorvirel.crypto.scheme;

import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.lorvirel.crypto.api.AndesCryptoKit;
import com.lorvirel.crypto.engine.EngineAesGCMCipher;
import com.lorvirel.crypto.engine.EngineFileCipher;
import com.lorvirel.crypto.engine.EngineTransCipher;
import com.lorvirel.crypto.entity.ConfigureEntity;
import com.lorvirel.crypto.enums.RemoteAttestationType;
import com.lorvirel.crypto.exception.AuthException;
import com.lorvirel.crypto.proto.AndesCryptoKitProto.CipherMaterialV2;
import com.lorvirel.crypto.proto.AndesCryptoKitProto.ClientMaterial;
import com.lorvirel.crypto.proto.AndesCryptoKitProto.RemoteAttestation;
import com.lorvirel.crypto.proto.AndesCryptoKitProto.ServerMaterial;
import com.lorvirel.crypto.util.CipherMaterialUtil;
import com.lorvirel.crypto.util.CryptoUtil;
import com.lorvirel.crypto.util.LogUtil;
import com.lorvirel.crypto.util.ReeKeystoreUtil;
import com.google.protobuf.ByteString;

import java.io.InputStream;

import javax.crypto.Cipher;

import lombok.SneakyThrows;

/**
 * ServiceBased方案(SGX) 工厂类, 创建加解密引擎对象, 本方案为基于SGX的加解密
 */
@Keep
public final class ServiceBasedSGX implements AndesCryptoKit {

    private static final String TAG = ServiceBasedSGX.class.getSimpleName();

    /**
     * Configured public key, non-empty by the constructor check; used only to seal new data keys
     * in createCipherMaterial.
     */
    private final String mPublicKey;
    /**
     * Never null after construction; it selects the branch taken in isNeedAttestation.
     */
    private final RemoteAttestationType mRemoteAttestationType;
    /**
     * Starts true and only ever changes to false, in changeIsFirstRemoteAttestation; volatile so
     * that a change made on one thread is seen by encrypt calls on other threads.
     */
    private volatile boolean isFirstRemoteAttestation = true;

    /**
     * The public key is checked first, so a configuration missing both values reports the public
     * key, and no field is set before both checks pass.
     */
    public ServiceBasedSGX(@NonNull ConfigureEntity configureEntity) throws AuthException {
        if (TextUtils.isEmpty(configureEntity.getPublicKey())) {
            LogUtil.e(TAG, "init", "public key is null!");
            throw new AuthException("public key is null!");
        }
        if (configureEntity.getRemoteAttestationType() == null) {
            LogUtil.e(TAG, "init", "remoteAttestationType is null!");
            throw new AuthException("remoteAttestationType is null!");
        }

        this.mPublicKey = configureEntity.getPublicKey();
        this.mRemoteAttestationType = configureEntity.getRemoteAttestationType();
    }

    /**
     * Lombok's SneakyThrows lets checked exceptions, such as a protobuf parse failure from
     * parseFrom, leave the method without being declared; such failures are thrown, not turned
     * into null.
     */
    @Override
    @SneakyThrows
    public EngineAesGCMCipher newEngineAesGCMCipher(byte[] cipherMaterial) {
        CipherMaterialV2 cipherMaterialV2 = null;
        // Null material means a new data key and new material. This path never refreshes the IV or
        // adds an attestation nonce, unlike the stream paths.
        if (cipherMaterial == null) {
            byte[] dek = CryptoUtil.createAesKey();
            if (dek == null) {
                LogUtil.e(TAG, "newEngineAesGCMCipher", "create key failed!");
                return null;
            }
            cipherMaterialV2 = createCipherMaterial(dek, false);
        } else {
            // analysisTLVData unwraps the TLV envelope; a null result is treated as missing
            // material instead of being parsed.
            byte[] cipherMaterialBinary = CipherMaterialUtil.analysisTLVData(cipherMaterial);
            cipherMaterialV2 = cipherMaterialBinary == null ? null : CipherMaterialV2.parseFrom(cipherMaterialBinary);
        }
        if (cipherMaterialV2 == null) {
            LogUtil.e(TAG, "newEngineAesGCMCipher", "cipher material is null!");
            return null;
        }
        byte[] cipherDEK = cipherMaterialV2.getClientMaterial().getKeystoreCipherDEK().toByteArray();
        // Even for freshly created material the key is taken by decrypting the keystore copy, so a
        // keystore failure here returns null.
        byte[] realKey = ReeKeystoreUtil.getInstance().decrypt(cipherDEK);
        if (realKey == null) {
            LogUtil.e(TAG, "newEngineAesGCMCipher", "decrypt key failed!");
            return null;
        }
        // The engine receives the TLV-wrapped bytes of the whole CipherMaterialV2 alongside the
        // plain key.
        byte[] initCipherMaterial = CipherMaterialUtil.assembleCipherMaterial(cipherMaterialV2.toByteArray());
        EngineAesGCMCipher engineAesGCMCipher = new EngineAesGCMCipher(realKey,
                initCipherMaterial);
        return engineAesGCMCipher;
    }

    @Override
    @SneakyThrows
    public EngineFileCipher newEngineFileCipher(int mode, byte[] cipherMaterial,
                                                InputStream inputStream, int maxBlockSize) {
        CipherMaterialV2 cipherMaterialV2 = null;
        // Only ENCRYPT_MODE takes this branch; every other mode value, not just DECRYPT_MODE, is
        // handled as decryption.
        if (mode == Cipher.ENCRYPT_MODE) {
            if (cipherMaterial == null) {
                byte[] dek = CryptoUtil.createAesKey();
                if (dek == null) {
                    LogUtil.e(TAG, "newEngineFileCipher", "create key failed!");
                    return null;
                }
                cipherMaterialV2 = createCipherMaterial(dek, false);
            } else {
                byte[] cipherMaterialBinary = CipherMaterialUtil.analysisTLVData(cipherMaterial);
                if (cipherMaterialBinary == null) {
                    LogUtil.e(TAG, "newEngineFileCipher", "cipher material is null!");
                    return null;
                }
                // Reused material keeps its data key, but each call replaces the stored IV with a
                // newly created 16-byte one.
                cipherMaterialV2 = CipherMaterialV2.parseFrom(cipherMaterialBinary);
                CipherMaterialV2.Builder cipherMaterialV2Builder = cipherMaterialV2.toBuilder();
                cipherMaterialV2 = cipherMaterialV2Builder.setIv(ByteString.copyFrom(CryptoUtil.createIv(16))).build();
            }
            // The null guard covers a failed createCipherMaterial. When attestation is needed, the
            // nonce goes into a rebuilt copy because protobuf messages are immutable.
            if (cipherMaterialV2!=null && isNeedAttestation()) {
                CipherMaterialV2.Builder cipherMaterialBuilder = cipherMaterialV2.toBuilder();
                cipherMaterialBuilder.setRemoteAttestation(RemoteAttestation.newBuilder()
                        .setNonce(ByteString.copyFrom(getNonce())).build());
                cipherMaterialV2 = cipherMaterialBuilder.build();
            }
        } else {
            byte[] cipherMaterialBinary;
            if (cipherMaterial == null) {
                // Without material the decrypt path reads it from the input stream; if both are
                // null, an IllegalArgumentException is thrown instead of returning null.
                if (inputStream != null) {
                    cipherMaterialBinary = CipherMaterialUtil.readCipherMaterialFromStream(inputStream);
                } else {
                    LogUtil.e(TAG, "newEngineFileCipher", "inputStream and cipherMaterial are null!");
                    throw new IllegalArgumentException("at least one of the inputStream and cipherMaterial must not be null!");
                }
            } else {
                cipherMaterialBinary = CipherMaterialUtil.analysisTLVData(cipherMaterial);
            }
            if (cipherMaterialBinary == null) {
                LogUtil.e(TAG, "newEngineFileCipher", "decrypt cipherMaterial is null!");
                return null;
            }
            cipherMaterialV2 = CipherMaterialV2.parseFrom(cipherMaterialBinary);
            // A successful decrypt parse may clear the first-time flag, so under FIRST_TIME later
            // encryptions stop attaching a nonce.
            changeIsFirstRemoteAttestation(cipherMaterialV2);
        }
        if (cipherMaterialV2 == null) {
            LogUtil.e(TAG, "newEngineFileCipher", "cipher material is null!");
            return null;
        }
        byte[] cipherDEK = cipherMaterialV2.getClientMaterial().getKeystoreCipherDEK().toByteArray();
        byte[] realKey = ReeKeystoreUtil.getInstance().decrypt(cipherDEK);
        if (realKey == null) {
            LogUtil.e(TAG, "newEngineFileCipher", "decrypt key failed!");
            return null;
        }
        byte[] initCipherMaterial = CipherMaterialUtil.assembleCipherMaterial(cipherMaterialV2.toByteArray());
        // The last argument, named maxBlockSize here, is passed in the same position the other
        // schemes use for randomFileLinkNum.
        EngineFileCipher engineTransCipher = new EngineFileCipher(mode, initCipherMaterial,
                realKey, inputStream, maxBlockSize);
        return engineTransCipher;
    }

    @Override
    @SneakyThrows
    public EngineTransCipher newEngineTransCipher(int mode, byte[] cipherMaterial,
                                                  InputStream inputStream, boolean hmac) {
        CipherMaterialV2 cipherMaterialV2 = null;
        // Holds the plain key when this call creates it, so the keystore decryption after the
        // branch is skipped for new material.
        byte[] dek = null;
        if (mode == Cipher.ENCRYPT_MODE) {
            if (cipherMaterial == null) {
                dek = CryptoUtil.createAesKey();
                if (dek == null) {
                    LogUtil.e(TAG, "newEngineTransCipher", "create key failed!");
                    return null;
                }
                cipherMaterialV2 = createCipherMaterial(dek, hmac);
            } else {
                byte[] cipherMaterialBinary = CipherMaterialUtil.analysisTLVData(cipherMaterial);
                if (cipherMaterialBinary == null) {
                    LogUtil.e(TAG, "newEngineTransCipher", "cipher material is null!");
                    return null;
                }
                cipherMaterialV2 = CipherMaterialV2.parseFrom(cipherMaterialBinary);
                CipherMaterialV2.Builder cipherMaterialV2Builder = cipherMaterialV2.toBuilder();
                // Reused material gets a fresh 16-byte IV and the caller's hmac flag, replacing
                // whatever was stored.
                cipherMaterialV2 = cipherMaterialV2Builder.setIv(ByteString.copyFrom(CryptoUtil.createIv(16)))
                        .setHmac(hmac)
                        .build();
            }
            if (cipherMaterialV2!=null && isNeedAttestation()) {
                CipherMaterialV2.Builder cipherMaterialBuilder = cipherMaterialV2.toBuilder();
                cipherMaterialBuilder.setRemoteAttestation(RemoteAttestation.newBuilder()
                        .setNonce(ByteString.copyFrom(getNonce())).build());
                cipherMaterialV2 = cipherMaterialBuilder.build();
            }
        } else {
            byte[] cipherMaterialBinary;
            if (cipherMaterial == null) {
                if (inputStream != null) {
                    cipherMaterialBinary = CipherMaterialUtil.readCipherMaterialFromStream(inputStream);
                } else {
                    LogUtil.e(TAG, "newEngineTransCipher", "inputStream and cipherMaterial are null!");
                    throw new IllegalArgumentException("at least one of the inputStream and cipherMaterial must not null!");
                }
            } else {
                cipherMaterialBinary = CipherMaterialUtil.analysisTLVData(cipherMaterial);
            }
            if (cipherMaterialBinary == null) {
                LogUtil.e(TAG, "newEngineTransCipher", "decrypt cipherMaterial is null!");
                return null;
            }
            cipherMaterialV2 = CipherMaterialV2.parseFrom(cipherMaterialBinary);
            changeIsFirstRemoteAttestation(cipherMaterialV2);
        }
        if (cipherMaterialV2 == null) {
            LogUtil.e(TAG, "newEngineTransCipher", "cipher material is null!");
            return null;
        }
        // Only material parsed from input needs its key recovered from the keystore copy; a key
        // from the create path is used directly.
        if (dek == null) {
            byte[] cipherDEK = cipherMaterialV2.getClientMaterial().getKeystoreCipherDEK().toByteArray();
            dek = ReeKeystoreUtil.getInstance().decrypt(cipherDEK);
        }
        if (dek == null) {
            LogUtil.e(TAG, "newEngineTransCipher", "decrypt key failed!");
            return null;
        }
        EngineTransCipher engineTransCipher = null;
        try {
            // Assembly sits inside the try, so its failures are also mapped to null. The IV given
            // to the engine is the one in the final material: fresh on encryption, stored on
            // decryption.
            byte[] initCipherMaterial = CipherMaterialUtil.assembleCipherMaterial(cipherMaterialV2.toByteArray());
            engineTransCipher = new EngineTransCipher(mode, initCipherMaterial,
                    dek, cipherMaterialV2.getIv().toByteArray(), inputStream, hmac);
        } catch (UnsupportedOperationException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "newEngineTransCipher", "new Engine failed!");
            return null;
        }
        return engineTransCipher;
    }

    /**
     * The nonce is the decimal text of the current time in milliseconds, encoded with the platform
     * default charset; a 13-digit value gives 13 bytes.
     */
    private byte[] getNonce() {
        return (System.currentTimeMillis() + "").getBytes();
    }

    /**
     * FIRST_TIME asks for attestation until the flag is cleared, EVERY_TIME always does, and any
     * other type never does.
     */
    private boolean isNeedAttestation() {
        switch (mRemoteAttestationType) {
            case FIRST_TIME:
                if (isFirstRemoteAttestation) {
                    return true;
                } else {
                    return false;
                }
            case EVERY_TIME:
                return true;
            default:
                return false;
        }
    }

    /**
     * The flag is cleared only for non-null material whose RemoteAttestation status reads 0. Any
     * other status leaves it set, so under FIRST_TIME the next encryption attests again.
     */
    private void changeIsFirstRemoteAttestation(CipherMaterialV2 cipherMaterialV2) {
        if (cipherMaterialV2 != null && isFirstRemoteAttestation
                && cipherMaterialV2.getRemoteAttestation().getStatus() == 0) {
            isFirstRemoteAttestation = false;
        }
    }

    /**
     * Returns null if either sealing step fails, and callers log that as missing material. The
     * public-key seal runs first, so a keystore failure discards an already sealed copy.
     */
    private CipherMaterialV2 createCipherMaterial(byte[] dek, boolean hmac) {
        byte[] cipherDEK = CryptoUtil.sealDEKByAsymKey(dek, mPublicKey);
        if (cipherDEK == null) {
            LogUtil.e(TAG, "createCipherMaterial", "encrypt key by rsa failed!");
            return null;
        }
        byte[] cipherDEK2 = ReeKeystoreUtil.getInstance().encrypt(dek);
        if (cipherDEK2 == null) {
            LogUtil.e(TAG, "createCipherMaterial", "encrypt key by keystore failed!");
            return null;
        }
        CipherMaterialV2 cipherMaterialV2 = CipherMaterialV2.newBuilder()
                .setIv(ByteString.copyFrom(CryptoUtil.createIv(16)))
                .setServerMaterial(ServerMaterial.newBuilder().
                        setAsymCipherDEK(ByteString.copyFrom(cipherDEK)).build())
                .setClientMaterial(ClientMaterial.newBuilder()
                        .setKeystoreCipherDEK(ByteString.copyFrom(cipherDEK2)).build())
                .setHmac(hmac)
                .build();
        return cipherMaterialV2;
    }

}
