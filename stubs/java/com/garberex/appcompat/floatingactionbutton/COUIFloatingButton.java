// Stand-in for the vendor floating action button: a frame holding one round main button, which shows
// the icon (android:src) and the word (android:text) that the layout gives the button.
package com.garberex.appcompat.floatingactionbutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class COUIFloatingButton extends FrameLayout {

    public interface OnFloatingButtonClickListener {
        void onClick();
    }

    // Sorted by id, as obtainStyledAttributes needs.
    private static final int[] GIVEN = {android.R.attr.src, android.R.attr.text};

    private final TextView mainButton;

    public COUIFloatingButton(Context context) {
        this(context, null);
    }

    public COUIFloatingButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public COUIFloatingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray given = context.obtainStyledAttributes(attrs, GIVEN);
        Drawable icon = given.getDrawable(0);
        CharSequence text = given.getText(1);
        given.recycle();
        mainButton = new TextView(context);
        if (icon == null) {
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(0xFF3D7BFF);
            icon = shape;
        }
        mainButton.setBackground(icon);
        mainButton.setText(text);
        mainButton.setGravity(Gravity.CENTER);
        mainButton.setTextColor(0xFFFFFFFF);
        mainButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        mainButton.setMaxLines(2);
        mainButton.setClickable(true);
        mainButton.setFocusable(true);
        addView(mainButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public View getMainFloatingButton() {
        return mainButton;
    }

    public void setFloatingButtonClickListener(OnFloatingButtonClickListener listener) {
        mainButton.setOnClickListener(listener == null ? null : v -> listener.onClick());
    }
}
