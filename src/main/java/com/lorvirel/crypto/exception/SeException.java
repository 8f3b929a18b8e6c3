package com.lorvirel.crypto.exception;

/**
 * 安全芯片 (SE) 操作失败. 非受检: 方案类在调用处捕获它.
 */
public class SeException extends RuntimeException {
    public SeException(String message) {
        super(message);
    }
}
