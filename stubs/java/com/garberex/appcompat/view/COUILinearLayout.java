// Stand-in for the vendor UI library's linear layout (com.garberex.appcompat.view): a plain LinearLayout.
package com.garberex.appcompat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class COUILinearLayout extends LinearLayout {
    public COUILinearLayout(Context context) {
        super(context);
    }

    public COUILinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUILinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
