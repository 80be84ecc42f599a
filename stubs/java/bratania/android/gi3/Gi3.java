// Stand-in for the maker's broadcast library: local broadcasts through the support LocalBroadcastManager.
package bratania.android.gi3;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public class Gi3 {

    public static IntentFilter newIntentFilter(String dataScheme, String... actions) {
        IntentFilter filter = new IntentFilter();
        if (dataScheme != null) filter.addDataScheme(dataScheme);
        for (String action : actions) filter.addAction(action);
        return filter;
    }// newIntentFilter()

    public static void sendBroadcast(Context context, String action) {
        sendBroadcast(context, new Intent(action));
    }// sendBroadcast()

    public static void sendBroadcast(Context context, Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }// sendBroadcast()

}// Gi3
