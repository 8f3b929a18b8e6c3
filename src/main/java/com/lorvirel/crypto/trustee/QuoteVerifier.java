/*
 * Checks an SGX quote in three stages against a PCK certificate. verify first recomputes SHA-256
 * over the quote's attestation key data followed by its QE authentication data, and requires the
 * result to match the start of the QE report's report data. It then checks the QE report's
 * signature with the PCK public key, and finally checks the quote's own signature with the P-256
 * key rebuilt from the attestation key data. Both signatures arrive as raw 64-byte r‖s pairs and
 * are re-encoded as DER before the JDK's SHA256withECDSA verifier sees them. Every failure in
 * verify ends in an AttestationException, and the class keeps no state between calls.
 */
package com.lorvirel.crypto.trustee;

import com.lorvirel.crypto.util.LogUtil;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import org.spongycastle.pqc.math.linearalgebra.ByteUtils;

public class QuoteVerifier {
    /**
     * Log tag passed to every LogUtil call in this class.
     */
    private static final String TAG = "QuoteVerifier";

    /**
     * 字节数组比较工具
     */
    private boolean arraysEqual(byte[] a, int aOffset, int aLen, byte[] b, int bOffset) {
        if (a == null || b == null) {
            throw new IllegalArgumentException("param is null");
        }
        // aLen acts as an exclusive end index into a, not a count: the bytes a[aOffset..aLen) are
        // compared, so aOffset must not exceed it.
        if (aOffset < 0 || aLen > a.length || aOffset > aLen) {
            throw new IllegalArgumentException("param is illegal");
        }
        // b must hold the whole compared range starting at bOffset; otherwise the call throws
        // instead of returning false.
        if (bOffset < 0 || (bOffset + (aLen - aOffset)) > b.length) {
            throw new IllegalArgumentException("param is illegal");
        }
        // Compares aLen - aOffset bytes and stops at the first mismatch; e.g. aOffset 0 and aLen
        // 32 check a[0..31] against b[bOffset..bOffset+31], and bytes of b past that range are
        // ignored.
        for (int i = 0; i < (aLen - aOffset); i++) {
            if (a[aOffset + i] != b[bOffset + i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * 处理Quote中的签名数据
     * 这里处理2处签名的签名格式
     */
    private byte[] rawEcdsaSignatureToDER(byte[] signature) throws IOException {
        // 参数合法性检查
        if (signature == null || signature.length != (256 / 8) * 2) {
            // A P-256 signature here is a 32-byte r followed by a 32-byte s, so exactly 64 bytes
            // are accepted; null or any other length throws IllegalArgumentException.
            throw new IllegalArgumentException("signature length must be " + ((256 / 8) * 2) + "bytes");
        }

        // 将签名分为两部分
        byte[] R = Arrays.copyOfRange(signature, 0, (256 / 8));
        byte[] S = Arrays.copyOfRange(signature, (256 / 8), signature.length);

        // 转换为BigInteger
        final BigInteger rBigInt = new BigInteger(1, R);
        final BigInteger sBigInt = new BigInteger(1, S);

        // 创建 ASN.1 DER 编码的签名
        org.spongycastle.asn1.ASN1EncodableVector v = new org.spongycastle.asn1.ASN1EncodableVector();
        v.add(new org.spongycastle.asn1.ASN1Integer(rBigInt));
        v.add(new org.spongycastle.asn1.ASN1Integer(sBigInt));
        // The DER SEQUENCE of INTEGER r and INTEGER s is the form SHA256withECDSA verification
        // takes, which is why both signature checks in verify convert first.
        final org.spongycastle.asn1.DERSequence seq = new org.spongycastle.asn1.DERSequence(v);

        return seq.getEncoded();
    }

    /**
     * 将原始 ECDSA 公钥字节转换为 PublicKey 对象
     * 获取到的 attAKkey 是 P-256 ECDSA 公钥的原始格式（uncompressed, 64 bytes）：[X (32 bytes) | Y (32 bytes)]
     */
    private PublicKey rawToP256PubKey(byte[] rawKey) {
        try {
            if (rawKey == null) {
                LogUtil.e(TAG, "rawToP256PubKey", "Raw key is null.");
                return null;
            }
            // Only the first 64 bytes of rawKey are used; a shorter array makes arraycopy throw,
            // which the catch below turns into a null return.
            byte[] pubKeyEncoded = new byte[1 + 64];
            pubKeyEncoded[0] = 0x04; // Uncompressed format
            System.arraycopy(rawKey, 0, pubKeyEncoded, 1, 64);

            // Extract X and Y coordinates
            byte[] x = java.util.Arrays.copyOfRange(pubKeyEncoded, 1, 33);
            byte[] y = java.util.Arrays.copyOfRange(pubKeyEncoded, 33, 65);

            java.security.spec.ECPoint ecPoint = new java.security.spec.ECPoint(
                    new java.math.BigInteger(1, x),
                    new java.math.BigInteger(1, y)
            );

            // 参数规范，NIST P-256 (secp256r1)
            java.security.AlgorithmParameters parameters = java.security.AlgorithmParameters.getInstance("EC");
            parameters.init(new java.security.spec.ECGenParameterSpec("secp256r1"));
            java.security.spec.ECParameterSpec ecParameterSpec = parameters.getParameterSpec(java.security.spec.ECParameterSpec.class);

            java.security.spec.ECPublicKeySpec pubKeySpec = new java.security.spec.ECPublicKeySpec(ecPoint, ecParameterSpec);
            // 生成公钥
            PublicKey publicKey = KeyFactory.getInstance("EC").generatePublic(pubKeySpec);
            return publicKey;
        } catch (Exception e) {
            LogUtil.e(TAG, "rawToP256PubKey", "Exception during rawToP256PubKey: " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 计算 SHA-256 摘要
     */
    private byte[] sha256Digest(byte[] data) throws NoSuchAlgorithmException {
        if (data == null) {
            throw new IllegalArgumentException("Data to hash cannot be null.");
        }
        MessageDigest sha256Digest = MessageDigest.getInstance("SHA-256");
        // SHA-256 output is always 32 bytes, so the report data comparison is a fixed 32-byte
        // prefix check.
        return sha256Digest.digest(data);
    }

    /**
     * 验证 Report Data 是否与 Quote 中的数据一致
     * quote中含Quoting Enclave的Report，而Report中有Report Data字段
     * 该函数验证 SHA-256(attKeyData || qeAuthData) 是否与 Report Data 匹配。
     */
    private Status validateReportData(Quote quote) {
        // 参数合法性检查
        if (quote == null) {
            LogUtil.e(TAG, "validateReportData", "Quote is null.");
            return Status.STATUS_INVALID_PARAMETER;
        }
        try {
            // 计算 SHA-256(attKeyData || qeAuthData)
            byte[] attKeyData = quote.getAttestKeyData();
            byte[] qeAuthData = quote.getQeAuthData();
            if (attKeyData == null || qeAuthData == null) {
                LogUtil.e(TAG, "validateReportData", "AttestKeyData or QeAuthData is null.");
                return Status.STATUS_INVALID_QE_REPORT_DATA;
            }
            // hash
            byte[] concatenated = ByteUtils.concatenate(attKeyData, qeAuthData);
            byte[] digest = sha256Digest(concatenated);

            // 与 QE Report 中的 Report Data 比较
            byte[] reportData = quote.getQeReport().getReportData();
            if (reportData == null) {
                LogUtil.e(TAG, "validateReportData", "ReportData is null.");
                return Status.STATUS_INVALID_QE_REPORT_DATA;
            }
            // compare against the start of ReportData
            if (digest.length == 0 || !arraysEqual(digest, 0, digest.length, reportData, 0)) {
                LogUtil.e(TAG, "validateReportData", "ReportData hash does not match.");
                return Status.STATUS_INVALID_QE_REPORT_DATA;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "validateReportData", "Exception during Report Data validation: " + e.getMessage());
            e.printStackTrace();
            return Status.STATUS_INVALID_QE_REPORT_DATA;
        }
        return Status.STATUS_OK; // Report Data 一致，验证通过
    }

    /**
     * 验证 签名数据 是否一致
     * signature、data、publicKey可能为null，不支持
     */
    private boolean verifySha256EcdsaSignature(byte[] signature, byte[] signedData, PublicKey publicKey) {

        // Nulls return false instead of throwing, so verify treats them like a failed signature.
        if (signature == null || signedData == null || publicKey == null) {
            LogUtil.e(TAG, "verifySha256EcdsaSignature", "Signature, data, or public key is null.");
            return false;
        }

        try {
            Signature ecdsaSignature = Signature.getInstance("SHA256withECDSA");

            ecdsaSignature.initVerify(publicKey);

            ecdsaSignature.update(signedData);

            // The signature must be DER-encoded; malformed DER may surface as SignatureException,
            // which is caught below as false.
            return ecdsaSignature.verify(signature);
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(TAG, "verifySha256EcdsaSignature", "SHA256withECDSA algorithm not found: " + e.getMessage());
            e.printStackTrace();
            return false;
        } catch (InvalidKeyException e) {
            LogUtil.e(TAG, "verifySha256EcdsaSignature", "Invalid public key: " + e.getMessage());
            e.printStackTrace();
            return false;
        } catch (SignatureException e) {
            LogUtil.e(TAG, "verifySha256EcdsaSignature", "Signature exception: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 验证 Quote 结构体的签名数据和Quoting Enclave 的 Report 的签名数据是否一致
     */
    public void verify(Quote quote, X509Certificate pckCert) throws AttestationException {
        // 参数合法性检查
        if (quote == null || pckCert == null) {
            LogUtil.e(TAG, "verify", "Parameters are null.");
            throw new AttestationException("Parameters are null.");
        }

        // 获取用于验证的 PCK 公钥
        PublicKey publicKey = pckCert.getPublicKey();
        if (publicKey == null) {
            LogUtil.e(TAG, "verify", "PCK Certificate's public key is null.");
            throw new AttestationException("PCK Certificate's public key is null.");
        }

        // 验证 Report Data
        Status reportDataStatus = validateReportData(quote);
        if (reportDataStatus != Status.STATUS_OK) {
            throw new AttestationException("QE Report data is invalid.");
        }

        // 验证 Quoting Enclave Report 的签名
        try {
            // The QE report signature is verified with the PCK certificate's key over the report's
            // raw bytes.
            byte[] qeReportSignature = rawEcdsaSignatureToDER(quote.getQeReportSignature());
            byte[] signedData = quote.getQeReport().rawBlob(); // 获取 Quoting Enclave Report 的原始数据
            boolean checkReport = verifySha256EcdsaSignature(qeReportSignature, signedData, publicKey);
            LogUtil.d(TAG, "verify", "checkReport : " + checkReport);
            if (!checkReport) {
                LogUtil.e(TAG, "verify", "QE Report signature verification failed.");
                throw new AttestationException("QE Report signature verification failed.");
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "verify", "Exception during QE Report signature verification: " + e.getMessage());
            e.printStackTrace();
            throw new AttestationException("Exception during QE Report signature verification: " + e.getMessage(), e);
        }

        // 验证 Quote 签名
        try {
            byte[] quoteSignature = rawEcdsaSignatureToDER(quote.getQuoteSignature());
            // The quote signature is checked with the key carried inside the quote; its hash sits
            // in the QE report, which the PCK key signed.
            PublicKey ecPublicKey = rawToP256PubKey(quote.getAttestKeyData());
            if (ecPublicKey == null) {
                LogUtil.e(TAG, "verifySignature", "Failed to convert raw key to PublicKey.");
                throw new AttestationException("Failed to convert raw key to PublicKey.");
            }
            byte[] signedData = quote.getSignedData();
            boolean checkSignedData = verifySha256EcdsaSignature(quoteSignature, signedData, ecPublicKey);
            LogUtil.d(TAG, "verify", "checkSignedData : " + checkSignedData);
            if (!checkSignedData) {
                LogUtil.e(TAG, "verify", "Quote signature verification failed.");
                throw new AttestationException("Quote signature verification failed.");
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "verify", "Exception during Quote signature verification: " + e.getMessage());
            e.printStackTrace();
            throw new AttestationException("Exception during Quote signature verification: " + e.getMessage(), e);
        }

    }
}
