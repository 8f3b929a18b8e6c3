// Stand-in for the vendor responsive-UI library (com.garberex.component.responsiveui): a layout
// grid over the window width (4, 8 or 12 columns by width class, 24 dp margins, 16 dp gutters) that
// gives the width spanned by a number of columns.
package com.garberex.component.responsiveui;

import android.content.Context;

import com.garberex.component.responsiveui.window.LayoutGridWindowSize;
import com.garberex.component.responsiveui.window.WindowWidthSizeClass;

public class ResponsiveUIModel {
    private static final float MARGIN_DP = 24f;
    private static final float GUTTER_DP = 16f;

    private final float density;
    private final int widthPixels;
    private final int columns;

    public ResponsiveUIModel(Context context, LayoutGridWindowSize windowSize) {
        density = context.getResources().getDisplayMetrics().density;
        widthPixels = windowSize.getWidthPixels();
        WindowWidthSizeClass sizeClass = WindowWidthSizeClass.fromWidth(context, widthPixels);
        if (sizeClass == WindowWidthSizeClass.Compact) {
            columns = 4;
        } else if (sizeClass == WindowWidthSizeClass.Medium) {
            columns = 8;
        } else {
            columns = 12;
        }
    }

    public int calculateGridWidth(int columnCount) {
        float margin = MARGIN_DP * density;
        float gutter = GUTTER_DP * density;
        float columnWidth = (widthPixels - 2 * margin - (columns - 1) * gutter) / columns;
        int span = Math.max(1, Math.min(columnCount, columns));
        return Math.round(span * columnWidth + (span - 1) * gutter);
    }
}
