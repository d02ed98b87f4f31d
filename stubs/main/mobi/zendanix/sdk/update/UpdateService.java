// Stand-in for the maker's update service, which is not served: there is no update server to ask.
package mobi.zendanix.sdk.update;

import android.content.Context;
import android.util.Log;

public class UpdateService {

    public static void start(Context context) {
        Log.i("UpdateService", "no update server: " + context.getPackageName() + " is not checked for updates");
    }
}
