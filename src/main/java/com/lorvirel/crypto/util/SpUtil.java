/*
 * Keeps one certificate string in the app-private preferences file; reading returns null until it
 * is set, and setting writes asynchronously through apply.
 */
package com.lorvirel.crypto.util;

import android.content.Context;

/**
 * SharePreference 工具类
 */
public class SpUtil {

    private static final String SP_NAME = "andes_crypto_kit_sp";

    private static final String CERTIFICATE_INFO = "certificate_info";

    public static String getCertificateInfo(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getString(CERTIFICATE_INFO, null);
    }

    public static void setCertificateInfo(Context context, String certificateInfo) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .edit().putString(CERTIFICATE_INFO, certificateInfo).apply();
    }
}
