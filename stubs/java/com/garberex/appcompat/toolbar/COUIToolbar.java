// Stand-in for the vendor UI library's toolbar (com.garberex.appcompat): the plain AndroidX Toolbar,
// whose title and navigation members are the ones the app calls.
package com.garberex.appcompat.toolbar;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.Toolbar;

public class COUIToolbar extends Toolbar {
    public COUIToolbar(Context context) {
        super(context);
    }

    public COUIToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The vendor toolbar's centred-title style; this stand-in keeps the standard title. */
    public void setIsTitleCenterStyle(boolean center) {
    }
}
