/*
 * Passes touch events to the parent bottom sheet behavior only while one pointer is down; any
 * multi-touch event is reported unhandled.
 */
package com.oplus.aipaint.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.garberex.appcompat.panel.COUIBottomSheetBehavior;

/**
 * 只拦截一个手指，多个手指不拦截
 */
public class SinglePointerBehavior<V extends View> extends COUIBottomSheetBehavior<V> {
    public SinglePointerBehavior(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(@NonNull CoordinatorLayout parent, @NonNull V child, @NonNull MotionEvent event) {
        // The count includes a finger that is lifting, so both the down and the up event of a
        // second finger return false here and never reach the parent.
        if (event.getPointerCount() > 1) {
            return false;
        }
        return super.onTouchEvent(parent, child, event);
    }
}
