package v1;

import android.os.Bundle;

/**
 * Output slot of an AI unit inference: the AI unit's result parameters land here.
 */
public class DynamicState {
    private final Bundle mParams = new Bundle();

    public Bundle getParams() {
        return mParams;
    }
}
