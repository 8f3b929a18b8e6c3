// Stand-in for the vendor UI library's chip group (com.garberex.appcompat.chip): a horizontal row of
// chips; n() adds a chip, R() removes one, getChipCount() counts them.
package com.garberex.appcompat.chip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class COUIChipGroup extends LinearLayout {
    public COUIChipGroup(Context context) {
        this(context, null);
    }

    public COUIChipGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public int getChipCount() {
        return getChildCount();
    }

    public void n(View chip, boolean animate) {
        addView(chip);
    }

    public void R(View chip) {
        removeView(chip);
    }
}
