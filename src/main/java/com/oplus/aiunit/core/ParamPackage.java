package com.oplus.aiunit.core;

import android.os.Bundle;
import android.os.Parcelable;

/**
 * The key/value parameters of one request to the AI unit. l() puts text and numbers, n() puts
 * parcelables (URIs, param lists).
 */
public class ParamPackage {
    private final Bundle mBundle = new Bundle();

    public void l(String key, String value) {
        mBundle.putString(key, value);
    }

    public void l(String key, long value) {
        mBundle.putLong(key, value);
    }

    public void n(String key, Parcelable value) {
        mBundle.putParcelable(key, value);
    }

    public Bundle getBundle() {
        return mBundle;
    }
}
