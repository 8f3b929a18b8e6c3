/*
 * Checked exception with a message only; callers must catch or declare it.
 */
package com.lorvirel.crypto.exception;

/**
 * 方案配置无效 (如公钥为空) 时抛出.
 */
public class AuthException extends Exception {
    public AuthException(String message) {
        super(message);
    }
}
