package com.lorvirel.crypto.util;

import android.util.Log;

/**
 * 日志打印类
 */
public class LogUtil {
    private static final String TAG = "AndesCryptoKit";

    /**
     * 调试日志，不输出任何内容
     * @param tag 日志tag
     * @param method 方法名
     * @param message 日志内容
     */
    public static void d(String tag, String method, String message){
    }

    /**
     * 打印错误日志
     * @param tag 日志tag
     * @param method 方法名
     * @param message 日志内容
     */
    public static void e(String tag, String method, String message){
        Log.e(TAG, tag + ":" + method + ":" + message);
    }
}
