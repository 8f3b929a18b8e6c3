// Stand-in for the API 36 platform class android.window.SystemOnBackInvokedCallbacks, which the
// SDK 35 platform of this host lacks: its callback finishes the activity and removes its task.
package android.window;

import android.app.Activity;

public final class SystemOnBackInvokedCallbacks {
    private SystemOnBackInvokedCallbacks() {
    }

    public static OnBackInvokedCallback finishAndRemoveTaskCallback(Activity activity) {
        return activity::finishAndRemoveTask;
    }
}
