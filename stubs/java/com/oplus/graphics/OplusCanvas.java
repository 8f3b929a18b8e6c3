// Stand-in for the OS graphics extension (com.oplus.graphics) that draws smooth ("squircle") round
// rects; here a plain round rect is drawn, the smoothness weight has no effect.
package com.oplus.graphics;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class OplusCanvas {
    private final Canvas canvas;

    public OplusCanvas(Canvas canvas) {
        this.canvas = canvas;
    }

    public void drawSmoothRoundRect(RectF rect, float rx, float ry, Paint paint, float smoothWeight) {
        canvas.drawRoundRect(rect, rx, ry, paint);
    }
}
