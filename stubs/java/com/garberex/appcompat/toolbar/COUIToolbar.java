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

    /** Removes every item of the toolbar's menu. */
    public void clearMenu() {
        getMenu().clear();
    }

    /** The vendor toolbar can centre its title; this host keeps the platform's title position. */
    public void setIsTitleCenterStyle(boolean center) {
    }
}
