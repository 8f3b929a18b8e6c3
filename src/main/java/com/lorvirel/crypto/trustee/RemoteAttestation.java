/*
 * Contract for the CPU-specific attestation checks that Trustee.getRemoteAttestation selects.
 */
package com.lorvirel.crypto.trustee;

/**
 * 远程认证 声明一个验证接口
 */
public interface RemoteAttestation {
    boolean verify() throws AttestationException;
}
