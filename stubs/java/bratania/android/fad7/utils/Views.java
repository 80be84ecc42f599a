// Stand-in for the maker's fragment library: view look-ups.
package bratania.android.fad7.utils;

import android.app.Activity;
import android.view.View;

public class Views {

    public static View findById(Activity activity, int id) {
        return activity.findViewById(id);
    }// findById()

    public static View findById(View view, int id) {
        return view.findViewById(id);
    }// findById()

}// Views
