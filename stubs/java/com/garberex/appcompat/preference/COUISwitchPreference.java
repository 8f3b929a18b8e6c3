// Stand-in for the vendor UI library's switch row (com.garberex.appcompat.preference): the AndroidX
// SwitchPreferenceCompat (isChecked/setChecked, change listener).
package com.garberex.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.SwitchPreferenceCompat;

public class COUISwitchPreference extends SwitchPreferenceCompat {
    public COUISwitchPreference(Context context) {
        super(context);
    }

    public COUISwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
