// Stand-in for the maker's content provider library: joins values with spaces.
package bratania.android.simpleprovider.utils;

import android.text.TextUtils;

public class Strings {

    public static String join(Object... values) {
        return TextUtils.join(" ", values);
    }// join()

}// Strings
