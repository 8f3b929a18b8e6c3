// Stand-in for the vendor UI library's press-scale feedback (pressfeedback.TouchFeedback): pressing
// shrinks the target to 92% and releasing restores it, animated; the scale goes to the view, or to
// the callback when it was made for a context.
package pressfeedback;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;

public class TouchFeedback {
    private static final float PRESSED_SCALE = 0.92f;

    public interface ScaleCallback {
        void onScaleUpdate(float scale);

        int getTargetWidth();

        int getTargetHeight();
    }

    private final View view;
    private ScaleCallback callback;
    private ValueAnimator animator;
    private float scale = 1f;

    public TouchFeedback(Context context) {
        this.view = null;
    }

    public TouchFeedback(View view) {
        this.view = view;
    }

    public void setScaleCallback(ScaleCallback callback) {
        this.callback = callback;
    }

    public void animatePressed(boolean pressed) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(scale, pressed ? PRESSED_SCALE : 1f);
        animator.setDuration(200);
        animator.addUpdateListener(a -> apply((float) a.getAnimatedValue()));
        animator.start();
    }

    private void apply(float value) {
        scale = value;
        if (view != null) {
            view.setScaleX(value);
            view.setScaleY(value);
        }
        if (callback != null) {
            callback.onScaleUpdate(value);
        }
    }
}
