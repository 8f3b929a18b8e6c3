// Stand-in for the OS view extension (com.oplus.view) that applies a render effect to what lies
// behind a view; here the effect is applied to the view itself, which in the app is a background-only
// view.
package com.oplus.view;

import android.graphics.RenderEffect;
import android.view.View;

public final class OplusViewBackgroundRenderEffect {
    private OplusViewBackgroundRenderEffect() {
    }

    public static void setBackgroundRenderEffect(RenderEffect effect, View view) {
        view.setRenderEffect(effect);
    }
}
