// Stand-in for the vendor responsive-UI library (com.garberex.component.responsiveui): a layout
// grid over the window width (4, 8 or 12 columns by width class, 24 dp margins, 16 dp gutters) that
// gives the width spanned by a number of columns.
package com.garberex.component.responsiveui;

import android.content.Context;

import com.garberex.component.responsiveui.layoutgrid.MarginType;
import com.garberex.component.responsiveui.window.LayoutGridWindowSize;
import com.garberex.component.responsiveui.window.WindowWidthSizeClass;

public class ResponsiveUIModel {
    private static final float GUTTER_DP = 16f;

    private final float density;
    private int widthPixels;
    private int columns;
    private float marginDp = 24f;
    private Context context;

    public ResponsiveUIModel(Context context, LayoutGridWindowSize windowSize) {
        density = context.getResources().getDisplayMetrics().density;
        this.context = context;
        rebuild(windowSize.getWidthPixels(), 0);
    }

    public ResponsiveUIModel(Context context, int width, int height) {
        density = context.getResources().getDisplayMetrics().density;
        this.context = context;
        rebuild(width, height);
    }

    /** The grid for another window size (the height does not change it). */
    public ResponsiveUIModel rebuild(int width, int height) {
        widthPixels = width;
        WindowWidthSizeClass sizeClass = WindowWidthSizeClass.fromWidth(context, widthPixels);
        if (sizeClass == WindowWidthSizeClass.Compact) {
            columns = 4;
        } else if (sizeClass == WindowWidthSizeClass.Medium) {
            columns = 8;
        } else {
            columns = 12;
        }
        return this;
    }

    public ResponsiveUIModel chooseMargin(MarginType marginType) {
        marginDp = marginType.getDp();
        return this;
    }

    public int calculateGridWidth(int columnCount) {
        float margin = marginDp * density;
        float gutter = GUTTER_DP * density;
        float columnWidth = (widthPixels - 2 * margin - (columns - 1) * gutter) / columns;
        int span = Math.max(1, Math.min(columnCount, columns));
        return Math.round(span * columnWidth + (span - 1) * gutter);
    }
}
