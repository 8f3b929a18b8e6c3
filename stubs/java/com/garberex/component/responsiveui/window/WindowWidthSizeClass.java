// Stand-in for the vendor responsive-UI library (com.garberex.component.responsiveui): the width
// class of a window, by the usual breakpoints of 600 dp and 840 dp.
package com.garberex.component.responsiveui.window;

import android.content.Context;

public final class WindowWidthSizeClass {
    public static final WindowWidthSizeClass Compact = new WindowWidthSizeClass("Compact");
    public static final WindowWidthSizeClass Medium = new WindowWidthSizeClass("Medium");
    public static final WindowWidthSizeClass Expanded = new WindowWidthSizeClass("Expanded");

    private final String name;

    private WindowWidthSizeClass(String name) {
        this.name = name;
    }

    public static WindowWidthSizeClass fromWidth(Context context, int widthPixels) {
        float dp = widthPixels / context.getResources().getDisplayMetrics().density;
        if (dp < 600) {
            return Compact;
        }
        return dp < 840 ? Medium : Expanded;
    }

    @Override
    public String toString() {
        return name;
    }
}
