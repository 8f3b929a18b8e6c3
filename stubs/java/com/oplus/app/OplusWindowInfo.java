// Stand-in for the vendor OS record of a visible window: its component, package, task and
// windowing mode.
package com.oplus.app;

import android.content.ComponentName;

public class OplusWindowInfo {
    public ComponentName componentName;
    public String packageName;
    public int taskId;
    public int windowingMode;
}
