package app.utils;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Google Analytics: no such service here, each screen view is only logged.
 */
public class GoogleAnalytics {

    public static void sendScreenView(Context context, String screenName) {
        Log.i("GoogleAnalytics", "screen view: " + screenName);
    }// sendScreenView()

}// GoogleAnalytics
