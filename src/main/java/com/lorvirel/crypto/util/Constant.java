package com.lorvirel.crypto.util;

/**
 * 常量类
 */
public class Constant {
    /**
     * 密钥别名
     */
    public static final String ALIAS = "andes_crypto_kit_key";
}
