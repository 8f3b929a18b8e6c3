// Stand-in for the OS input method extension's observer (com.oplus.view.inputmethod): told when the
// soft keyboard window is shown or hidden.
package com.oplus.view.inputmethod;

public class OplusInputMethodObserver {
    public void onVisibilityChanged(boolean visible) {
    }
}
