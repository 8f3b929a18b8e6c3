// Stand-in for the OS's smooth-corner outline (com.oplus.graphics): this host draws no smooth
// corners, so the outline gets the plain round rect of the same bounds and radius.
package com.oplus.graphics;

import android.graphics.Outline;

public class OplusOutline {
    private final Outline outline;

    public OplusOutline(Outline outline) {
        this.outline = outline;
    }

    public void setSmoothRoundRect(int left, int top, int right, int bottom, float radius, float smoothLevel) {
        outline.setRoundRect(left, top, right, bottom, radius);
    }
}
