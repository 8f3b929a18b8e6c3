// Stand-in for the vendor UI library's font-scale limiter (textscale.TextScaleHelper): a text view
// follows the system font scale only up to the cap of the given level (level 4 = 1.3x; lower levels
// cap lower), so large font settings do not break fixed-height controls.
package textscale;

import android.util.TypedValue;
import android.widget.TextView;

public final class TextScaleHelper {
    private static final float[] CAPS = {1.0f, 1.0f, 1.1f, 1.2f, 1.3f, 1.5f};

    private TextScaleHelper() {
    }

    public static void applyTextScale(TextView textView, int level) {
        float fontScale = textView.getResources().getConfiguration().fontScale;
        float cap = CAPS[Math.max(0, Math.min(level, CAPS.length - 1))];
        if (fontScale <= cap) {
            return;
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() / fontScale * cap);
    }
}
