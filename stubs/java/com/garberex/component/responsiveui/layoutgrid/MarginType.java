// Stand-in for the vendor responsive-UI library's grid margin choice (layoutgrid.MarginType): small
// margins are 16 dp, large ones 24 dp.
package com.garberex.component.responsiveui.layoutgrid;

public enum MarginType {
    MARGIN_SMALL(16f),
    MARGIN_LARGE(24f);

    private final float dp;

    MarginType(float dp) {
        this.dp = dp;
    }

    public float getDp() {
        return dp;
    }
}
