// Stand-in for the vendor UI library's panel interpolator (interpolator): an ease-out curve for
// panel height and sweep animations.
package interpolator;

import android.view.animation.PathInterpolator;

public class PanelInterpolator extends PathInterpolator {
    public PanelInterpolator() {
        super(0.3f, 0f, 0.1f, 1f);
    }
}
