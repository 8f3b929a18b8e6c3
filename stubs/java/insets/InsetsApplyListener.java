// Stand-in for the vendor panel library's IME insets helpers (insets): reports each dispatched
// insets change of the watched types to the callback and passes the insets on unchanged.
package insets;

import android.view.View;
import android.view.WindowInsets;

public class InsetsApplyListener implements View.OnApplyWindowInsetsListener {
    private final int systemBarsType;
    private final int imeType;
    private final ImeInsetsCallback callback;
    private WindowInsets lastInsets;

    public InsetsApplyListener(int systemBarsType, int imeType, ImeInsetsCallback callback) {
        this.systemBarsType = systemBarsType;
        this.imeType = imeType;
        this.callback = callback;
    }

    @Override
    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        int types = systemBarsType | imeType;
        // Only a change of the watched types is reported.
        if (lastInsets == null || !lastInsets.getInsets(types).equals(insets.getInsets(types))) {
            lastInsets = insets;
            callback.onInsetsChanged(false, insets);
        }
        return insets;
    }
}
