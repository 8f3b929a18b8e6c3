// Stand-in for the vendor UI library's empty-state view (com.garberex.appcompat): a vertical layout
// with a title, a subtitle and an action button.
package com.garberex.appcompat.emptyview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class COUIEmptyStateView extends LinearLayout {
    private final TextView titleView;
    private final TextView subtitleView;
    private final Button actionView;

    public COUIEmptyStateView(Context context) {
        this(context, null);
    }

    public COUIEmptyStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        titleView = new TextView(context);
        subtitleView = new TextView(context);
        actionView = new Button(context);
        addView(titleView);
        addView(subtitleView);
        addView(actionView);
    }

    public void setTitleText(int resId) {
        titleView.setText(resId);
    }

    public void setSubtitle(int resId) {
        subtitleView.setText(resId);
    }

    public void setActionText(int resId) {
        actionView.setText(resId);
    }

    public void setOnButtonClickListener(View.OnClickListener listener) {
        actionView.setOnClickListener(listener);
    }
}
