// Stand-in for the vendor UI library's round-rect path helper (clippath.ClipRoundRectHelper): adds a
// plain round rect to the path.
package clippath;

import android.graphics.Path;
import android.graphics.RectF;

public final class ClipRoundRectHelper {
    private ClipRoundRectHelper() {
    }

    public static void addRoundRect(Path path, RectF rect, float radius) {
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
    }
}
