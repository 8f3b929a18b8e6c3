// Stand-in for the vendor OS activity manager. This host keeps no list of top apps in other
// windowing modes, so it reports none.
package android.app;

import com.oplus.app.OplusAppInfo;
import java.util.ArrayList;
import java.util.List;

public class OplusActivityManager {
    public List<OplusAppInfo> getAllTopAppInfos() {
        return new ArrayList<>();
    }
}
