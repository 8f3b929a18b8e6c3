package v1;

import android.os.Bundle;

/**
 * Input slot of an AI unit inference (the client's side of the request).
 */
public class ApiService {
    private final Bundle mParams = new Bundle();

    public Bundle getParams() {
        return mParams;
    }
}
