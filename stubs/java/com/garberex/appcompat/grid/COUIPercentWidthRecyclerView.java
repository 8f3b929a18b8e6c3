// Stand-in for the vendor UI library's percent-width list (com.garberex.appcompat.grid): a plain
// RecyclerView that keeps the flags it is given.
package com.garberex.appcompat.grid;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class COUIPercentWidthRecyclerView extends RecyclerView {
    private boolean enablePointerDownAction = true;
    private boolean dispatchEventWhileScrolling;
    private boolean isParentChildHierarchy;

    public COUIPercentWidthRecyclerView(Context context) {
        super(context);
    }

    public COUIPercentWidthRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean getEnablePointerDownAction() {
        return enablePointerDownAction;
    }

    public void setEnablePointerDownAction(boolean enable) {
        this.enablePointerDownAction = enable;
    }

    public void setDispatchEventWhileScrolling(boolean dispatch) {
        this.dispatchEventWhileScrolling = dispatch;
    }

    public void setIsParentChildHierarchy(boolean isParentChildHierarchy) {
        this.isParentChildHierarchy = isParentChildHierarchy;
    }
}
