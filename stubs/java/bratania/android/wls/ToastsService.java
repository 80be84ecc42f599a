// Stand-in for the maker's wake-lock service library: shows toasts on the main thread.
package bratania.android.wls;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastsService {

    public static void startToShowLongToast(Context context, int resId) {
        show(context, resId, Toast.LENGTH_LONG);
    }// startToShowLongToast()

    public static void startToShowShortToast(Context context, int resId) {
        show(context, resId, Toast.LENGTH_SHORT);
    }// startToShowShortToast()

    public static void toastShort(Context context, int resId) {
        show(context, resId, Toast.LENGTH_SHORT);
    }// toastShort()

    private static void show(final Context context, final int resId, final int duration) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context.getApplicationContext(), resId, duration).show();
            }
        });
    }// show()

}// ToastsService
