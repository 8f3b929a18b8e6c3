// Stand-in for the vendor OS window manager. This host keeps no list of other apps' visible
// windows, so it reports none.
package android.view;

import com.oplus.app.OplusWindowInfo;
import java.util.ArrayList;
import java.util.List;

public class OplusWindowManager {
    public List<OplusWindowInfo> getAllVisibleWindowInfo() {
        return new ArrayList<>();
    }
}
