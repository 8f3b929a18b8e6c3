/*
 * Wraps an input stream as an Okio source that encrypts or decrypts a file with AES-CTR. The
 * cipher work goes to EngineTransCipher without HMAC. The IV comes from the cipher material, and
 * on encryption the material is written in front of the ciphertext, so the file carries what
 * decryption needs.
 */
package com.lorvirel.crypto.engine;

import com.lorvirel.crypto.proto.AndesCryptoKitProto.CipherMaterialV2;
import com.lorvirel.crypto.util.CipherMaterialUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;

import javax.crypto.Cipher;

import okio.Okio;
import okio.Source;

/**
 * 文件加解密引擎: 加密输出为 TLV 密钥材料 + AES/CTR 密文, 文件自带其材料;
 * 解密时输入流 (已读过 TLV 头的) 余下部分为密文. IV 取自 TLV 材料.
 */
public class EngineFileCipher {
    private final int mMode;
    private final byte[] mCipherMaterial;
    private final byte[] mKey;
    private final InputStream mInputStream;
    private final int mRandomFileLinkNum;

    public EngineFileCipher(int mode, byte[] cipherMaterial, byte[] key, InputStream inputStream, int randomFileLinkNum) {
        mMode = mode;
        mCipherMaterial = cipherMaterial;
        mKey = key;
        mInputStream = inputStream;
        mRandomFileLinkNum = randomFileLinkNum;
    }

    public byte[] getCipherMaterial() {
        return mCipherMaterial;
    }

    public Source source() throws IOException {
        try {
            // The material is a TLV wrapper around a CipherMaterialV2 message, and that message's
            // iv field seeds the CTR cipher.
            byte[] iv = CipherMaterialV2.parseFrom(CipherMaterialUtil.analysisTLVData(mCipherMaterial))
                    .getIv().toByteArray();
            Source body = new EngineTransCipher(mMode, mCipherMaterial, mKey, iv, mInputStream, false).source();
            if (mMode != Cipher.ENCRYPT_MODE) {
                return body;
            }
            // Encrypted output is the material bytes followed by the streamed ciphertext.
            // Decryption returns only the transformed body, because its stream already starts
            // after the header.
            return Okio.source(new SequenceInputStream(new ByteArrayInputStream(mCipherMaterial),
                    Okio.buffer(body).inputStream()));
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public void close() {
        try {
            mInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
