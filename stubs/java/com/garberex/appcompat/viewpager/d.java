// Stand-in for the vendor UI library's pager page transformer (com.garberex.appcompat.viewpager):
// keeps the given margin in pixels between neighbouring pages.
package com.garberex.appcompat.viewpager;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

public class d implements ViewPager2.PageTransformer {
    private final int marginPx;

    public d(int marginPx) {
        this.marginPx = marginPx;
    }

    @Override
    public void transformPage(@NonNull View page, float position) {
        float offset = marginPx * position;
        page.setTranslationX(page.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? -offset : offset);
    }
}
