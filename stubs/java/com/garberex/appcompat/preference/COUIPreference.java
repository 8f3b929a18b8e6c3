// Stand-in for the vendor UI library's plain preference row (com.garberex.appcompat.preference): the
// AndroidX Preference with its title and summary.
package com.garberex.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

public class COUIPreference extends Preference {
    public COUIPreference(Context context) {
        super(context);
    }

    public COUIPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
