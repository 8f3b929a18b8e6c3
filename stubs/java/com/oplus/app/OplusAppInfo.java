// Stand-in for the vendor OS record of a top (foreground) app: its ApplicationInfo and the
// windowing mode it shows in.
package com.oplus.app;

import android.content.pm.ApplicationInfo;

public class OplusAppInfo {
    public ApplicationInfo appInfo;
    public int windowingMode;
}
