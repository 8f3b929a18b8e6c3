// Stand-in for the vendor panel library's IME insets helpers (insets): reports every frame of an
// insets animation that moves one of the watched types to the callback, and marks the callback as
// animating from the animation's start to its end.
package insets;

import android.view.WindowInsets;
import android.view.WindowInsetsAnimation;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class InsetsAnimationListener extends WindowInsetsAnimation.Callback {
    private static final Map<ImeInsetsCallback, Integer> RUNNING = Collections.synchronizedMap(new WeakHashMap<>());

    private final int systemBarsType;
    private final int imeType;
    private final ImeInsetsCallback callback;

    public InsetsAnimationListener(int systemBarsType, int imeType, int dispatchMode, ImeInsetsCallback callback) {
        super(dispatchMode);
        this.systemBarsType = systemBarsType;
        this.imeType = imeType;
        this.callback = callback;
    }

    static boolean isAnimating(ImeInsetsCallback callback) {
        Integer count = RUNNING.get(callback);
        return count != null && count > 0;
    }

    private boolean watches(WindowInsetsAnimation animation) {
        return (animation.getTypeMask() & (systemBarsType | imeType)) != 0;
    }

    @Override
    public void onPrepare(WindowInsetsAnimation animation) {
        if (watches(animation)) {
            synchronized (RUNNING) {
                Integer count = RUNNING.get(callback);
                RUNNING.put(callback, count == null ? 1 : count + 1);
            }
        }
    }

    @Override
    public WindowInsets onProgress(WindowInsets insets, List<WindowInsetsAnimation> runningAnimations) {
        for (WindowInsetsAnimation animation : runningAnimations) {
            if (watches(animation)) {
                callback.onInsetsChanged(true, insets);
                break;
            }
        }
        return insets;
    }

    @Override
    public void onEnd(WindowInsetsAnimation animation) {
        if (watches(animation)) {
            synchronized (RUNNING) {
                Integer count = RUNNING.get(callback);
                if (count != null && count > 1) {
                    RUNNING.put(callback, count - 1);
                } else {
                    RUNNING.remove(callback);
                }
            }
        }
    }
}
