// Stand-in for the vendor panel library's IME insets helpers (insets): reports every frame of an
// insets animation that moves one of the watched types to the callback.
package insets;

import android.view.WindowInsets;
import android.view.WindowInsetsAnimation;

import java.util.List;

public class InsetsAnimationListener extends WindowInsetsAnimation.Callback {
    private final int systemBarsType;
    private final int imeType;
    private final ImeInsetsCallback callback;

    public InsetsAnimationListener(int systemBarsType, int imeType, int dispatchMode, ImeInsetsCallback callback) {
        super(dispatchMode);
        this.systemBarsType = systemBarsType;
        this.imeType = imeType;
        this.callback = callback;
    }

    @Override
    public WindowInsets onProgress(WindowInsets insets, List<WindowInsetsAnimation> runningAnimations) {
        for (WindowInsetsAnimation animation : runningAnimations) {
            if ((animation.getTypeMask() & (systemBarsType | imeType)) != 0) {
                callback.onInsetsChanged(true, insets);
                break;
            }
        }
        return insets;
    }
}
