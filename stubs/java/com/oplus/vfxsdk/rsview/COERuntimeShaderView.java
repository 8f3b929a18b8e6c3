// Stand-in for the vendor effect engine's shader view (com.oplus.vfxsdk.rsview). The engine renders
// a compiled effect file with native code that is not available; this plain view keeps the effect
// name, its uniforms and whether it runs, and draws nothing itself.
package com.oplus.vfxsdk.rsview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import p2.CozRenderConfig;

public class COERuntimeShaderView extends View {
    private final Map<String, Float[]> uniforms = new HashMap<>();
    private String effect;
    private boolean running;

    public COERuntimeShaderView(Context context) {
        super(context);
    }

    public COERuntimeShaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Loads an effect file from the assets and starts it. */
    public void d(String effectAsset, boolean play, boolean loop, CozRenderConfig config) {
        effect = effectAsset;
        running = true;
        invalidate();
    }

    /** Sets a uniform of the running effect. */
    public void g(String name, Float[] values) {
        uniforms.put(name, values.clone());
        invalidate();
    }

    /** Stops the effect. */
    public void i() {
        running = false;
        invalidate();
    }
}
