// Stand-in for the vendor UI library's window-size classes (com.garberex.appcompat.grid): small
// below 600 dp of width, medium below 840 dp, large from there.
package com.garberex.appcompat.grid;

import android.content.Context;

public final class COUIResponsiveUtils {
    private COUIResponsiveUtils() {
    }

    private static int toDp(Context context, int px) {
        return (int) (px / context.getResources().getDisplayMetrics().density);
    }

    public static boolean isSmallScreenDp(int widthDp) {
        return widthDp < 600;
    }

    public static boolean isMediumScreen(Context context, int width, int height) {
        int dp = toDp(context, width);
        return dp >= 600 && dp < 840;
    }

    public static boolean isLargeScreen(Context context, int width, int height) {
        return toDp(context, width) >= 840;
    }
}
