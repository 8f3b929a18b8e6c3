// Stand-in for the vendor UI library's keyboard-focus highlight (drawable.HighlightDrawable): a
// coloured outline while the view is focused; the type picks the outline (1 = stroke).
package drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class HighlightDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float stroke;
    private boolean focused;
    private int type;

    public HighlightDrawable(Context context) {
        stroke = 2 * context.getResources().getDisplayMetrics().density;
        paint.setColor(0xFF2D7CF6);
        paint.setStrokeWidth(stroke);
    }

    public void setHighlightType(int type) {
        this.type = type;
        paint.setStyle(type == 1 ? Paint.Style.STROKE : Paint.Style.FILL);
        invalidateSelf();
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        boolean now = false;
        for (int s : state) {
            if (s == android.R.attr.state_focused) {
                now = true;
            }
        }
        boolean changed = now != focused;
        focused = now;
        if (changed) {
            invalidateSelf();
        }
        return changed;
    }

    @Override
    public void draw(Canvas canvas) {
        if (focused) {
            RectF rect = new RectF(getBounds());
            rect.inset(stroke / 2, stroke / 2);
            canvas.drawRect(rect, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
