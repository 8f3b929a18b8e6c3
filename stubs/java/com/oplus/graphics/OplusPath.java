// Stand-in for the OS graphics extension (com.oplus.graphics) that adds smooth ("squircle") round
// rects to a path; here a plain round rect is added, the smoothness weight has no effect.
package com.oplus.graphics;

import android.graphics.Path;
import android.graphics.RectF;

public class OplusPath {
    private final Path path;

    public OplusPath(Path path) {
        this.path = path;
    }

    public void addSmoothRoundRect(RectF rect, float rx, float ry, float smoothWeight, Path.Direction direction) {
        path.addRoundRect(rect, rx, ry, direction);
    }
}
