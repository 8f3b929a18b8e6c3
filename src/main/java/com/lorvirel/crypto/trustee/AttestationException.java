/*
 * Checked exception with a message, optionally wrapping the lower-level error behind a failed
 * check.
 */
package com.lorvirel.crypto.trustee;

/**
 * 远程认证 (Quote/证书链/JSON) 校验失败.
 */
public class AttestationException extends Exception {
    public AttestationException(String message) {
        super(message);
    }

    public AttestationException(String message, Throwable cause) {
        super(message, cause);
    }
}
