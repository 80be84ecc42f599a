// Stand-in for the maker's resource utilities.
package bratania.android.res;

import android.content.Context;
import android.support.v4.content.ContextCompat;

public class Ru {

    public static int getColor(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }// getColor()

}// Ru
