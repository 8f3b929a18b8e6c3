// Stand-in for the vendor UI library's checkable chip (com.garberex.appcompat.chip): a toggle button
// with a rounded background whose colour follows the checked state, and a maximum text width.
package com.garberex.appcompat.chip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CompoundButton;

public class COUIChip extends CompoundButton {
    private final GradientDrawable background = new GradientDrawable();
    private int checkedBackgroundColor = Color.DKGRAY;
    private int uncheckedBackgroundColor = Color.LTGRAY;

    public COUIChip(Context context) {
        this(context, null);
    }

    public COUIChip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        background.setCornerRadius(18 * context.getResources().getDisplayMetrics().density);
        setBackground(background);
        updateBackground();
    }

    public void setCheckedBackgroundColor(int color) {
        checkedBackgroundColor = color;
        updateBackground();
    }

    public void setUncheckedBackgroundColor(int color) {
        uncheckedBackgroundColor = color;
        updateBackground();
    }

    public void setTextMaxWidth(int maxWidth) {
        if (maxWidth > 0) {
            setMaxWidth(maxWidth + getPaddingLeft() + getPaddingRight());
        }
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        updateBackground();
    }

    private void updateBackground() {
        // setChecked runs inside the superclass constructor, before the background exists.
        if (background != null) {
            background.setColor(isChecked() ? checkedBackgroundColor : uncheckedBackgroundColor);
        }
    }
}
