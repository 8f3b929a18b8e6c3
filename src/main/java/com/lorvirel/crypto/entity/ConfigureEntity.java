/*
 * Immutable pair of the server public key text and the SGX attestation timing, handed to a scheme.
 */
package com.lorvirel.crypto.entity;

import com.lorvirel.crypto.enums.RemoteAttestationType;

/**
 * 方案配置: 服务端公钥 (Base64 的 X.509 SubjectPublicKeyInfo, 可带 PEM 头尾) 和 SGX 远程认证方式.
 */
public class ConfigureEntity {
    private final String publicKey;
    private final RemoteAttestationType remoteAttestationType;

    public ConfigureEntity(String publicKey) {
        // Without a timing, the attestation type stays null.
        this(publicKey, null);
    }

    public ConfigureEntity(String publicKey, RemoteAttestationType remoteAttestationType) {
        this.publicKey = publicKey;
        this.remoteAttestationType = remoteAttestationType;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public RemoteAttestationType getRemoteAttestationType() {
        return remoteAttestationType;
    }
}
