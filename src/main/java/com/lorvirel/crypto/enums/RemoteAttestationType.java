package com.lorvirel.crypto.enums;

/**
 * SGX 方案的远程认证时机: 仅首次 (直到服务端回报状态 0) 或每次.
 */
public enum RemoteAttestationType {
    FIRST_TIME,
    EVERY_TIME
}
