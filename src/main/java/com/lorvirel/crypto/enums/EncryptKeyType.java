package com.lorvirel.crypto.enums;

/**
 * DEK 的保护方式: REE 软件密钥, SE 安全芯片 (失败时降级 keystore), TEE keystore.
 */
public enum EncryptKeyType {
    REE,
    SE,
    KEYSTORE
}
