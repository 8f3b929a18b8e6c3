// Stand-in for the vendor panel library's IME insets helpers (insets): the callback both insets
// listeners report to. isIncludeAnimation is true for reports from a running insets animation;
// isAnimating() tells whether an insets animation reporting to this callback is running.
package insets;

import android.view.WindowInsets;

public interface ImeInsetsCallback {
    void onInsetsChanged(boolean isIncludeAnimation, WindowInsets insets);

    default boolean isAnimating() {
        return InsetsAnimationListener.isAnimating(this);
    }
}
