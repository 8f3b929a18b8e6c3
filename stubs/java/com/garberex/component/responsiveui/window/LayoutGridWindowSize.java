// Stand-in for the vendor responsive-UI library (com.garberex.component.responsiveui): a window size
// in pixels.
package com.garberex.component.responsiveui.window;

public class LayoutGridWindowSize {
    private final int widthPixels;
    private final int heightPixels;

    public LayoutGridWindowSize(int widthPixels, int heightPixels) {
        this.widthPixels = widthPixels;
        this.heightPixels = heightPixels;
    }

    public int getWidthPixels() {
        return widthPixels;
    }

    public int getHeightPixels() {
        return heightPixels;
    }
}
