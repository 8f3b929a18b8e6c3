// Stand-in for the vendor UI library's bottom sheet behavior (com.garberex.appcompat.panel): the
// material BottomSheetBehavior under the names the app calls (panel state = state, panel peek
// height = peek height). The handle-panel and root-height switches only change how the vendor
// version draws and measures, so they are kept without further effect.
package com.garberex.appcompat.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class COUIBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {
    private boolean handlePanel;
    private boolean halfExpandOffsetUseParentRootViewHeight = true;

    public COUIBottomSheetBehavior() {
        super();
    }

    public COUIBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The behavior of a view laid out in a CoordinatorLayout with a COUIBottomSheetBehavior. */
    @SuppressWarnings("unchecked")
    @NonNull
    public static <V extends View> COUIBottomSheetBehavior<V> from(@NonNull V view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof CoordinatorLayout.LayoutParams)) {
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        }
        CoordinatorLayout.Behavior<?> behavior = ((CoordinatorLayout.LayoutParams) params).getBehavior();
        if (!(behavior instanceof COUIBottomSheetBehavior)) {
            throw new IllegalArgumentException("The view is not associated with COUIBottomSheetBehavior");
        }
        return (COUIBottomSheetBehavior<V>) behavior;
    }

    public void setIsHandlePanel(boolean handlePanel) {
        this.handlePanel = handlePanel;
    }

    public void setHalfExpandOffsetUseParentRootViewHeight(boolean use) {
        halfExpandOffsetUseParentRootViewHeight = use;
    }

    public void setPanelState(int state) {
        setState(state);
    }

    public void setPanelPeekHeight(int peekHeight) {
        setPeekHeight(peekHeight);
    }

    /** Callback for sheet state changes and slides. */
    public abstract static class COUIBottomSheetCallback extends BottomSheetBehavior.BottomSheetCallback {
    }
}
