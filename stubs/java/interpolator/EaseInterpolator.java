// Stand-in for the vendor ease curve (interpolator): a cubic ease in and out.
package interpolator;

import android.view.animation.Interpolator;

public class EaseInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        return input < 0.5f ? 4f * input * input * input : 1f - (float) Math.pow(-2f * input + 2f, 3) / 2f;
    }
}
