// Stand-in for the OS input method extension (com.oplus.view.inputmethod) that reports the visible
// height of the soft keyboard window. There is no soft keyboard window here, so the height is 0.
package com.oplus.view.inputmethod;

import android.content.Context;

public class OplusInputMethodManager {
    private static final OplusInputMethodManager INSTANCE = new OplusInputMethodManager();

    public static OplusInputMethodManager getInstance() {
        return INSTANCE;
    }

    public int getInputMethodWindowVisibleHeight(Context context) {
        return 0;
    }

    /** There is no soft keyboard window here, so no observer is ever told of one. */
    public void registerInputMethodObserver(OplusInputMethodObserver observer, int type) {
    }

    public void unregisterInputMethodObserver(OplusInputMethodObserver observer) {
    }
}
