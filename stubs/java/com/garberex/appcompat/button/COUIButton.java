// Stand-in for the vendor UI library's button (com.garberex.appcompat.button): the AndroidX button.
package com.garberex.appcompat.button;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class COUIButton extends AppCompatButton {
    public COUIButton(Context context) {
        super(context);
    }

    public COUIButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The fill colour of the button's background. */
    public void setDrawableColor(int color) {
        setBackgroundColor(color);
    }
}
