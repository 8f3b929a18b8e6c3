/*
 * Builds and reads wrapped data-encryption-key material. New material starts from a fresh AES key
 * wrapped by createCipherMaterial; stored material is unframed and parsed as a protobuf
 * CipherMaterialV2. decryptKey then unwraps the key through the REE keystore, the TEE keystore or
 * the SE, according to EncryptKeyType. The result is a CipherMaterialEntity holding the plain key
 * and a re-framed record. assembleCipherMaterial and readCipherMaterialFromStream frame records as
 * a fixed 4-byte header, a 4-byte length and the protobuf body. All methods are static, and the
 * class holds no mutable state of its own.
 */
package com.lorvirel.crypto.util;

import android.os.Build;

import androidx.annotation.RequiresApi;

import com.lorvirel.crypto.entity.CipherMaterialEntity;
import com.lorvirel.crypto.enums.EncryptKeyType;
import com.lorvirel.crypto.proto.AndesCryptoKitProto.CipherMaterialV2;
import com.lorvirel.crypto.proto.AndesCryptoKitProto.ClientMaterial;
import com.lorvirel.crypto.proto.AndesCryptoKitProto.ServerMaterial;
import com.google.protobuf.ByteString;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import lombok.SneakyThrows;

public class CipherMaterialUtil {
    private static final String TAG = "CipherMaterialUtil";
    /**
     * TLV：
     * 版本：Version(4个字节)
     * 长度：Length(4个字节)
     * 值：Value (数据内容(n个字节))
     * @param data TLV数据
     * @return 解析TLV数据结果
     */
    public static byte[] analysisTLVData(byte[] data){
        // 保护机制，防止出现空指针
        if(data == null){
            return null;
        }
        // 解析TLV数据
        try (ByteArrayInputStream inputStream = new ByteArrayInputStream(data)) {
            // Delegates to readCipherMaterialFromStream, so a value comes back only when the data
            // starts with the expected header and holds the full declared length; any bytes after
            // the value are ignored. For example, an 18-byte input with the right header and a
            // length field decoding to 10 returns its last 10 bytes.
            return readCipherMaterialFromStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 拼接TLV格式
     * @param content 密钥材料的二进制数据
     * @return 拼接TLV格式的数据
     */
    @SneakyThrows
    public static byte[] assembleCipherMaterial(byte[] content) {
        // Writes the same header bytes that readCipherMaterialFromStream checks, then the length,
        // then the content. The reader takes the length from exactly 4 bytes, so intToHexArray's
        // output must stay that wide for the round trip to work. A null content throws at
        // content.length after the header is written.
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        //  拼接版本号
        outStream.write(new byte[]{26, 43, 60, 77});
        // 拼接长度
        outStream.write(TransformUtil.intToHexArray(content.length));
        // 拼接key内容
        outStream.write(content);
        return outStream.toByteArray();
    }

    /**
     * Wraps a plaintext DEK with the protection chosen by encryptKeyType, adds a fresh 16-byte IV
     * and the HMAC flag, and, when a certificate string is given, also seals the key for the
     * server side. Any wrap failure returns null instead of partial material.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private static CipherMaterialV2 createCipherMaterial(EncryptKeyType encryptKeyType, String respForDownTrustCertificate, byte[] plaintKey, boolean isHmac) {
        if (encryptKeyType == null || plaintKey == null) {
            return null;
        }
        ClientMaterial.Builder clientMaterialBuilder = ClientMaterial.newBuilder();
        // Each branch stores the wrapped key in the field that decryptKey reads for the same type;
        // a type matching none of the branches leaves the client material empty.
        if (EncryptKeyType.REE.equals(encryptKeyType)) {
            byte[] reeCipherKey = ReeKeystoreUtil.getInstance().encrypt(plaintKey);
            if (reeCipherKey == null) {
                LogUtil.e(TAG, "createCipherMaterial", "encrypt key by ree failed!");
                return null;
            }
            // 设置keystore加密内容
            clientMaterialBuilder.setKeystoreCipherDEK(ByteString.copyFrom(reeCipherKey));
        } else if (EncryptKeyType.SE.equals(encryptKeyType)) {
            // In StrongBox mode the key goes to keystoreCipherDEK and seCipherDEK stays empty,
            // which is how decryptKey's SE branch picks TeeKeystoreUtil. Whichever path is taken,
            // the SE branch then records a digest of the plaintext, which decryptKey passes to
            // CryptoUtil.seDecrypt.
            if (TeeKeystoreUtil.getInstance().isStrongBoxMode()) {
                byte[] encryptKey = TeeKeystoreUtil.getInstance().encrypt(plaintKey);
                if (encryptKey == null) {
                    LogUtil.e(TAG, "createCipherMaterial", " StrongBoxMode encrypt failed!");
                    return null;
                }
                // keystore加密的加密内容
                clientMaterialBuilder.setKeystoreCipherDEK(ByteString.copyFrom(encryptKey));
            } else {
                // 使用SE加密
                byte[] seCipherKey = CryptoUtil.seEncrypt(plaintKey);
                // The keystore fallback also leaves seCipherDEK empty, so decryptKey takes the
                // keystore path for this material too.
                if (seCipherKey == null) {
                    // SE加密失败，降级使用keystore加密
                    byte[] keystoreCipherKey = TeeKeystoreUtil.getInstance().encrypt(plaintKey);
                    if (keystoreCipherKey == null) {
                        LogUtil.e(TAG, "createCipherMaterial", "encrypt key by se and keystore failed!");
                        return null;
                    }
                    // keystore加密的加密内容
                    clientMaterialBuilder.setKeystoreCipherDEK(ByteString.copyFrom(keystoreCipherKey));
                } else {
                    // SE加密内容
                    clientMaterialBuilder.setSeCipherDEK(ByteString.copyFrom(seCipherKey));
                }
            }
            // dek内容摘要
            clientMaterialBuilder.setSha256DEK(ByteString.copyFrom(EnDecodeUtil.sha256(plaintKey)));
        } else if (EncryptKeyType.KEYSTORE.equals(encryptKeyType)) {
            // 使用KEYSTORE加密
            byte[] encryptKey = TeeKeystoreUtil.getInstance().encrypt(plaintKey);
            if (encryptKey == null) {
                LogUtil.e(TAG, "createGCMCipherMaterial", "encrypt key by keystore failed!");
                return null;
            }
            // keystore加密的加密内容
            clientMaterialBuilder.setKeystoreCipherDEK(ByteString.copyFrom(encryptKey));
        }

        // A new IV is drawn on every creation, so two materials made from the same key still
        // differ in their IV.
        CipherMaterialV2.Builder cipherMaterialV2Builder = CipherMaterialV2.newBuilder()
                .setIv(ByteString.copyFrom(CryptoUtil.createIv(16)))
                .setClientMaterial(clientMaterialBuilder.build())
                .setHmac(isHmac);
        // The server copy is optional, but when it is requested and sealing fails, the whole
        // material is dropped rather than returned without it.
        if(respForDownTrustCertificate != null){
            byte[] certificateByte = CryptoUtil.sealDEKByAsymKey(plaintKey, respForDownTrustCertificate);
            if (certificateByte == null){
                LogUtil.e(TAG, "createCipherMaterial", "encrypt key by rsa failed!");
                return null;
            }
            cipherMaterialV2Builder.setServerMaterial(ServerMaterial.newBuilder()
                    .setAsymCipherDEK(ByteString.copyFrom(certificateByte))
                    .build());
        }
        return cipherMaterialV2Builder.build();
    }

    /**
     * Reverses createCipherMaterial for the same encryptKeyType. REE and KEYSTORE read
     * keystoreCipherDEK; SE chooses SE or keystore unwrapping by whether seCipherDEK is empty. It
     * returns null when the type matches no branch or the chosen unwrapper returns null. The
     * server material and the IV are not used here.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private static byte[] decryptKey(EncryptKeyType encryptKeyType, CipherMaterialV2 material){
        byte[] plainKey = null;
        if (EncryptKeyType.REE.equals(encryptKeyType)) {
            // ree解密
            plainKey = ReeKeystoreUtil.getInstance().decrypt(material.getClientMaterial().getKeystoreCipherDEK().toByteArray());
        } else if (EncryptKeyType.SE.equals(encryptKeyType)) {
            ClientMaterial clientMaterial = material.getClientMaterial();
            // An empty seCipherDEK marks material written in StrongBox mode or after SE encryption
            // failed.
            if(clientMaterial.getSeCipherDEK().isEmpty()){
                // SE加密失败，降级使用keystore解密
                plainKey = TeeKeystoreUtil.getInstance().decrypt(clientMaterial.getKeystoreCipherDEK().toByteArray());
            } else {
                // SE解密
                plainKey = CryptoUtil.seDecrypt(
                        clientMaterial.getSeCipherDEK().toByteArray(),
                        clientMaterial.getSha256DEK().toByteArray());
            }
        } else if (EncryptKeyType.KEYSTORE.equals(encryptKeyType)) {
            // 使用keystore解密
            plainKey = TeeKeystoreUtil.getInstance().decrypt(material.getClientMaterial().getKeystoreCipherDEK().toByteArray());
        }

        return plainKey;
    }

    /**
     * 生成DEK(Data Encryption Key)，并封装成TLV格式
     * @param encryptKeyType 加密方式 由传入参数决定.
     * @param respForDownTrustCertificate 用于非对称加密DEK的参数. 可以为空
     * @param cipherMaterial tlv格式加密数据. 可以为空
     * @param inputStream 包含tlv格式密钥材料的输入流. 可以为空
     * @param isHmac 是否需要支持HMAC摘要计算和校验功能
     * @return 返回密钥材料实体
     */
    @SneakyThrows
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static CipherMaterialEntity getCipherMaterialEntity(EncryptKeyType encryptKeyType, String respForDownTrustCertificate, int version,
                                                               byte[] cipherMaterial, InputStream inputStream, boolean isHmac){
        // 保护机制，防止出现空指针
        if(encryptKeyType == null){
            return null;
        }

        // The entity is filled only after a key has been unwrapped; every failure below returns
        // null without touching it.
        CipherMaterialEntity materialEntity = new CipherMaterialEntity();

        // 转换为CipherMaterialV2并设置相应参数
        CipherMaterialV2 cipherMaterialV2 = null;
        // 版本号为1
        if(version == 1){
            // Version 1 creates new material when none is given, and inputStream is never read on
            // this path.
            if(cipherMaterial == null){
                // 密钥材料为空，创建密钥
                byte[] key = CryptoUtil.createAesKey();
                if (key == null) {
                    LogUtil.e(TAG, "getCipherMaterialEntity", "create key failed!");
                    return null;
                }
                // 用公钥和加密方式对key进行加密，并设置IV向量
                cipherMaterialV2 = createCipherMaterial(encryptKeyType, respForDownTrustCertificate, key, isHmac);
            } else {
               // 解析密钥材料并转成CipherMaterialV2
               byte[] tlvData = analysisTLVData(cipherMaterial);
               // Stored material keeps its wrapped key but gets a fresh 16-byte IV and the
               // caller's isHmac, so the entity's IV and re-assembled TLV differ from what was
               // passed in. A body that is not valid protobuf throws
               // InvalidProtocolBufferException unchecked through @SneakyThrows.
               cipherMaterialV2 = tlvData == null ? null : CipherMaterialV2
                       .parseFrom(tlvData)
                       .toBuilder()
                       .setIv(ByteString.copyFrom(CryptoUtil.createIv(16)))
                       .setHmac(isHmac)
                       .build();
            }
        } else {
            // 其它版本号
            if(cipherMaterial == null){
                // 密文为空，从输入流中读取密文
                if(inputStream == null){
                    // Other versions only read existing material, so with neither bytes nor a
                    // stream there is nothing to parse.
                    LogUtil.e(TAG, "getCipherMaterialEntity", "inputStream and cipherMaterial are null!");
                    throw new IllegalArgumentException("at least one of the inputStream and cipherMaterial must not be null!");
                }
                // 解析密文
                cipherMaterial = readCipherMaterialFromStream(inputStream);
            } else {
                // 解析密钥材料
                cipherMaterial = analysisTLVData(cipherMaterial);
            }

            // Reading from the stream consumes the material's header and value from it. A bad
            // header or an early end of stream gives null here. Unlike version 1, this path keeps
            // the stored IV and HMAC flag as they are.
            if(cipherMaterial == null){
                LogUtil.e(TAG, "getCipherMaterialEntity", "decrypt cipherMaterial is null!");
                return null;
            }
            // 转成CipherMaterialV2
            cipherMaterialV2 = CipherMaterialV2.parseFrom(cipherMaterial);
        }

        if (cipherMaterialV2 == null) {
            // 参数为空表明加密失败
            LogUtil.e(TAG, "getCipherMaterialEntity", "material is null!");
            return null;
        }

        //  解密拿到实际key
        byte[] plaintKey = decryptKey(encryptKeyType, cipherMaterialV2);

        if(plaintKey == null){
            // 解密失败
            LogUtil.e(TAG, "getCipherMaterialEntity", "plaintKey is null!");
            return null;
        }

        // The key, the IV and a freshly assembled TLV of the possibly modified material are
        // returned together, so the TLV carries the same IV the entity reports.
        materialEntity.setKey(plaintKey);
        materialEntity.setIv(cipherMaterialV2.getIv().toByteArray());
        materialEntity.setTlvCipherMaterial(assembleCipherMaterial(cipherMaterialV2.toByteArray()));

        return materialEntity;
    }

    /**
     * 生成DEK(Data Encryption Key)，并封装成TLV格式
     * @param encryptKeyType 加密方式 由传入参数决定.
     * @param respForDownTrustCertificate 用于非对称加密DEK的参数. 可以为空
     * @param cipherMaterial tlv格式加密数据. 可以为空
     * @return 返回密钥材料实体
     */
    @SneakyThrows
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static CipherMaterialEntity getGcmCipherMaterialEntity(EncryptKeyType encryptKeyType, String respForDownTrustCertificate,
                                                               byte[] cipherMaterial){
        // 保护机制，防止出现空指针
        if(encryptKeyType == null){
            return null;
        }

        CipherMaterialEntity materialEntity = new CipherMaterialEntity();
        byte[] plaintKey;

        // 转换为CipherMaterialV2并设置相应参数
        CipherMaterialV2 cipherMaterialV2;
        // Unlike getCipherMaterialEntity, new material is always created with isHmac false, stored
        // material is parsed unchanged with its IV kept, and there is no stream input.
        if (cipherMaterial == null) {
            // 密钥材料为空，创建密钥
            byte[] key = CryptoUtil.createAesKey();
            if (key == null) {
                LogUtil.e(TAG, "getGcmCipherMaterialEntity", "create key failed!");
                return null;
            }
            // 用公钥和加密方式对key进行加密，并设置IV向量
            cipherMaterialV2 = createCipherMaterial(encryptKeyType, respForDownTrustCertificate, key, false);
        } else {
            // 转成CipherMaterialV2
            byte[] tlvData = analysisTLVData(cipherMaterial);
            cipherMaterialV2 = tlvData == null ? null : CipherMaterialV2.parseFrom(tlvData);
        }


        if (cipherMaterialV2 == null) {
            // 参数为空表明加密失败
            LogUtil.e(TAG, "getGcmCipherMaterialEntity", "cipher material is null!");
            return null;
        }

        //  解密拿到明文key
        plaintKey = decryptKey(encryptKeyType, cipherMaterialV2);

        if(plaintKey == null){
            // 解密失败
            LogUtil.e(TAG, "getGcmCipherMaterialEntity", "plaintKey is null!");
            return null;
        }

        // No IV is copied onto the entity on this path, although the material still holds the one
        // created or stored with it.
        materialEntity.setKey(plaintKey);
        materialEntity.setTlvCipherMaterial(assembleCipherMaterial(cipherMaterialV2.toByteArray()));

        return materialEntity;
    }

    /**
     * 流式方式从文件流中读取加密内容
     * @param inStream 文件流
     */
    @SneakyThrows
    public static byte[] readCipherMaterialFromStream(InputStream inStream){
        // Reads one header-length-value record: 4 header bytes that must equal the constant
        // written by assembleCipherMaterial, 4 length bytes decoded by
        // TransformUtil.hexArrayToInt, then that many value bytes.
        if (inStream == null) {
            return null;
        }
        // 读取版本号字节数据
        byte[] version = new byte[4];
        // 读取版本号
        if (inStream.read(version) == -1){
            return null;
        }
        if(!Arrays.equals(version, new byte[]{26, 43, 60, 77})){
            // 版本号不符合
            return null;
        }

        // 读取长度数据
        if (inStream.read(version) == -1){
            return null;
        }
        // The header buffer is reused for the length field, which works because both are 4 bytes.
        int length = TransformUtil.hexArrayToInt(version);

        byte[] data = new byte[length];

        int i = 0;
        // read may return fewer bytes than asked, so the loop keeps filling from offset i. For a
        // length of 40 and reads of 32 then 8, i goes 0, 32, 40 and the loop ends. End of stream
        // before the value is complete returns null rather than a short array.
        while (i < length) {
            int n = inStream.read(data, i, length - i);
            if(n == -1){
                return null;
            }
            i += n;
        }

        return data;
    }
}
