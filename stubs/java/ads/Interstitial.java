// Stand-in for the ad network's interstitial ad: no ad network here. It loads at once, shows nothing and reports
// closed right after being shown.
package ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class Interstitial {

    public interface Listener {
        void onClosed();
    }// Listener

    private final Listener listener;
    private boolean loaded;

    public Interstitial(Context context, Listener listener) {
        this.listener = listener;
    }// Interstitial()

    public void load() {
        loaded = true;
    }// load()

    public boolean isLoaded() {
        return loaded;
    }// isLoaded()

    public void show() {
        Log.i("Interstitial", "show");
        loaded = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onClosed();
            }
        });
    }// show()

}// Interstitial
