// Stand-in for the maker's fragment library: colours the toolbar from the theme.
package bratania.android.fad7.utils;

import android.app.Activity;
import android.content.res.TypedArray;
import android.support.v7.widget.Toolbar;

public class Themes {

    public static void applyActionBarTheme(Activity activity, Toolbar toolbar) {
        TypedArray a = activity.obtainStyledAttributes(new int[]{android.support.v7.appcompat.R.attr.colorPrimary});
        toolbar.setBackgroundColor(a.getColor(0, 0));
        a.recycle();
    }// applyActionBarTheme()

}// Themes
