// Stand-in for the vendor UI library's panel container (com.garberex.appcompat.panel): a FrameLayout
// that keeps whether it is a handle panel.
package com.garberex.appcompat.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class COUIPanelPercentFrameLayout extends FrameLayout {
    private boolean handlePanel;

    public COUIPanelPercentFrameLayout(Context context) {
        super(context);
    }

    public COUIPanelPercentFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsHandlePanel(boolean handlePanel) {
        this.handlePanel = handlePanel;
    }

    public boolean isHandlePanel() {
        return handlePanel;
    }
}
