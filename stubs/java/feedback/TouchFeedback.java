// Stand-in for the vendor UI library's press feedback (feedback): a pressed view is shown slightly
// dimmed.
package feedback;

import android.view.View;

public class TouchFeedback {
    private static final float PRESSED_ALPHA = 0.7f;
    private final View view;

    public TouchFeedback(View view, int type) {
        this.view = view;
    }

    public void onPressStateChanged(boolean pressed) {
        view.setAlpha(pressed ? PRESSED_ALPHA : 1f);
    }
}
