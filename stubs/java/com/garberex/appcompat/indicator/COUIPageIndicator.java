// Stand-in for the vendor UI library's page indicator (com.garberex.appcompat.indicator): one dot
// per page, the current page's dot highlighted. It follows a pager through the calls the app makes
// (q = scroll state changed, r = page scrolled, s = page selected).
package com.garberex.appcompat.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class COUIPageIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dotRadius;
    private final float dotGap;
    private int dotsCount;
    private int currentPosition;
    private int scrollState;

    public COUIPageIndicator(Context context) {
        this(context, null);
    }

    public COUIPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        dotRadius = 3 * density;
        dotGap = 8 * density;
    }

    public void setDotsCount(int count) {
        dotsCount = Math.max(count, 0);
        currentPosition = Math.min(currentPosition, Math.max(dotsCount - 1, 0));
        requestLayout();
        invalidate();
    }

    public int getDotsCount() {
        return dotsCount;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /** The pager's scroll state changed. */
    public void q(int state) {
        scrollState = state;
    }

    /** The pager scrolled; the dot nearest to the visible page is highlighted while dragging. */
    public void r(int position, float positionOffset, int positionOffsetPixels) {
        int nearest = positionOffset > 0.5f ? position + 1 : position;
        if (scrollState != 0 && nearest < dotsCount && nearest != currentPosition) {
            currentPosition = nearest;
            invalidate();
        }
    }

    /** The pager selected a page. */
    public void s(int position) {
        if (position >= 0 && position < dotsCount) {
            currentPosition = position;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (dotsCount * 2 * dotRadius + Math.max(dotsCount - 1, 0) * dotGap) + getPaddingLeft() + getPaddingRight();
        int height = (int) (2 * dotRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        float x = getPaddingLeft() + dotRadius;
        for (int i = 0; i < dotsCount; i++) {
            paint.setColor(i == currentPosition ? Color.WHITE : Color.GRAY);
            canvas.drawCircle(x, cy, dotRadius, paint);
            x += 2 * dotRadius + dotGap;
        }
    }
}
