/*
 * A ViewPager with only the two standard constructors, usable from code or from layout inflation.
 */
package app.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class ViewPagerEx extends ViewPager {

    public ViewPagerEx(Context context) {
        super(context);
    }// ViewPagerEx()

    public ViewPagerEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }// ViewPagerEx()

}// ViewPagerEx
