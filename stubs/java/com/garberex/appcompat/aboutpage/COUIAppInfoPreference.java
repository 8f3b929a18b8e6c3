// Stand-in for the vendor UI library's "about" header row (com.garberex.appcompat.aboutpage): a
// preference row whose title is the app's name (from the screen XML) and whose summary l() sets to
// the version text.
package com.garberex.appcompat.aboutpage;

import android.content.Context;
import android.util.AttributeSet;

import com.garberex.appcompat.preference.COUIPreference;

public class COUIAppInfoPreference extends COUIPreference {
    public COUIAppInfoPreference(Context context) {
        super(context);
    }

    public COUIAppInfoPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void l(String versionText) {
        setSummary(versionText);
    }
}
