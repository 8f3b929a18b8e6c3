// Stand-in for the vendor floating action button: a frame holding one round main button.
package com.garberex.appcompat.floatingactionbutton;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

public class COUIFloatingButton extends FrameLayout {

    public interface OnFloatingButtonClickListener {
        void onClick();
    }

    private final ImageButton mainButton;

    public COUIFloatingButton(Context context) {
        this(context, null);
    }

    public COUIFloatingButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public COUIFloatingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mainButton = new ImageButton(context);
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(0xFF3D7BFF);
        mainButton.setBackground(shape);
        addView(mainButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public View getMainFloatingButton() {
        return mainButton;
    }

    public void setFloatingButtonClickListener(OnFloatingButtonClickListener listener) {
        mainButton.setOnClickListener(listener == null ? null : v -> listener.onClick());
    }
}
