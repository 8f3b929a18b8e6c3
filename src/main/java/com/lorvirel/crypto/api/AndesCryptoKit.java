/*
 * Interface through which callers obtain the three engines. Each factory takes the TLV cipher
 * material, and the stream engines also take a mode and the input stream to transform.
 */
package com.lorvirel.crypto.api;

import com.lorvirel.crypto.engine.EngineAesGCMCipher;
import com.lorvirel.crypto.engine.EngineFileCipher;
import com.lorvirel.crypto.engine.EngineTransCipher;

import java.io.InputStream;

/**
 * 加解密方案 (ServiceBasedKMS/TEE/Device/SGX) 的统一入口, 创建加解密引擎对象.
 * mode: 1 = 加密 (Cipher.ENCRYPT_MODE), 2 = 解密 (Cipher.DECRYPT_MODE).
 */
public interface AndesCryptoKit {

    EngineAesGCMCipher newEngineAesGCMCipher(byte[] cipherMaterial);

    EngineFileCipher newEngineFileCipher(int mode, byte[] cipherMaterial, InputStream inputStream, int randomFileLinkNum);

    EngineTransCipher newEngineTransCipher(int mode, byte[] cipherMaterial, InputStream inputStream, boolean hmac);
}
