// Stand-in for the vendor UI library's panel size helpers (com.garberex.appcompat.panel).
package com.garberex.appcompat.panel;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

public final class COUIPanelMultiWindowUtils {
    private COUIPanelMultiWindowUtils() {
    }

    /** Landscape on the whole screen, not in a multi-window split. */
    public static boolean isNormalLandScreen(Context context, Configuration configuration) {
        if (configuration == null || configuration.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            return false;
        }
        Activity activity = findActivity(context);
        return activity == null || !activity.isInMultiWindowMode();
    }

    /** The tallest a panel may be: the window height without the status bar. */
    public static int getPanelMaxHeight(Context context, Configuration configuration) {
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        if (configuration != null && configuration.screenHeightDp > 0) {
            screenHeight = (int) (configuration.screenHeightDp * context.getResources().getDisplayMetrics().density);
        }
        int statusBarId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBar = statusBarId > 0 ? context.getResources().getDimensionPixelSize(statusBarId) : 0;
        return Math.max(screenHeight - statusBar, 0);
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static boolean isInMultiWindowMode(Activity activity) {
        return activity != null && activity.isInMultiWindowMode();
    }
}
