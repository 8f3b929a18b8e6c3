// Stand-in for the vendor UI library's row that opens another page (com.garberex.appcompat.preference):
// a plain preference row; the caller's click listener does the jump.
package com.garberex.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;

public class COUIJumpPreference extends COUIPreference {
    public COUIJumpPreference(Context context) {
        super(context);
    }

    public COUIJumpPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
