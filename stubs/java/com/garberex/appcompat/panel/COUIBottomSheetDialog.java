// Stand-in for the vendor UI library's bottom sheet dialog (com.garberex.appcompat.panel), over the
// material BottomSheetDialog: the sheet's behavior is a COUIBottomSheetBehavior (stubs/res points
// the material layout at it), it opens expanded unless asked to open collapsed, and it reports the
// start and end of showing and dismissing to its OnAnimationListener (there is no separate panel
// animation here: showing ends on the next frame, dismissing ends when the dialog is gone).
package com.garberex.appcompat.panel;

import android.content.Context;
import android.view.View;
import android.view.Window;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class COUIBottomSheetDialog extends BottomSheetDialog {

    /** Start and end of the show and dismiss animations. */
    public interface OnAnimationListener {
        default void onShowAnimationStart() {
        }

        default void onShowAnimationEnd() {
        }

        default void onDismissAnimationStart() {
        }

        default void onDismissAnimationEnd() {
        }
    }

    private View contentView;
    private OnAnimationListener animationListener;
    private boolean firstShowCollapsed;
    private boolean handlePanel;
    private boolean handleViewHasPressAnim = true;
    private boolean canPullUp = true;
    private boolean followWindowChange = true;
    private boolean edgeToEdgeEnable;
    private boolean showInMaxHeight;
    private int dragViewTintColor;
    private int navColor;
    private int outsideMaskColor;

    public COUIBottomSheetDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void setContentView(View view) {
        contentView = view;
        super.setContentView(view);
    }

    public View getContentView() {
        return contentView;
    }

    public void setNavColor(int color) {
        navColor = color;
    }

    public void setFollowWindowChange(boolean follow) {
        followWindowChange = follow;
    }

    public void setCouiPanelEdgeToEdgeEnable(boolean enable) {
        edgeToEdgeEnable = enable;
    }

    public void setPeekHeight(int peekHeight) {
        getBehavior().setPeekHeight(peekHeight);
    }

    public void setSkipCollapsed(boolean skipCollapsed) {
        getBehavior().setSkipCollapsed(skipCollapsed);
    }

    public void setDraggable(boolean draggable) {
        getBehavior().setDraggable(draggable);
    }

    public void setOutsideMaskColor(int color) {
        outsideMaskColor = color;
    }

    public void setIsHandlePanel(boolean handlePanel) {
        this.handlePanel = handlePanel;
    }

    public void setHandleViewHasPressAnim(boolean hasPressAnim) {
        handleViewHasPressAnim = hasPressAnim;
    }

    public void setPanelDragViewDrawableTintColor(int color) {
        dragViewTintColor = color;
    }

    public void setCanPullUp(boolean canPullUp) {
        this.canPullUp = canPullUp;
    }

    public void setFirstShowCollapsed(boolean firstShowCollapsed) {
        this.firstShowCollapsed = firstShowCollapsed;
    }

    public void setIsShowInMaxHeight(boolean showInMaxHeight) {
        this.showInMaxHeight = showInMaxHeight;
    }

    /** The tallest the panel may be in the current window. */
    public int getDialogMaxHeight() {
        return COUIPanelMultiWindowUtils.getPanelMaxHeight(getContext(), getContext().getResources().getConfiguration());
    }

    public void setAnimationListener(OnAnimationListener listener) {
        animationListener = listener;
    }

    @Override
    public void show() {
        if (!firstShowCollapsed) {
            getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        }
        super.show();
        Window window = getWindow();
        if (window != null) {
            window.setNavigationBarColor(navColor);
        }
        OnAnimationListener listener = animationListener;
        if (listener != null) {
            listener.onShowAnimationStart();
            if (window != null) {
                window.getDecorView().post(listener::onShowAnimationEnd);
            } else {
                listener.onShowAnimationEnd();
            }
        }
    }

    @Override
    public void dismiss() {
        dismiss(true);
    }

    public void dismiss(boolean isPerformAnim) {
        OnAnimationListener listener = animationListener;
        if (listener != null) {
            listener.onDismissAnimationStart();
        }
        super.dismiss();
        if (listener != null) {
            listener.onDismissAnimationEnd();
        }
    }
}
