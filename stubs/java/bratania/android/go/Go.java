// Stand-in for the maker's logging library: logs through android.util.Log under one tag.
package bratania.android.go;

import android.util.Log;

public class Go {

    private final String tag;

    public Go(String tag) {
        this.tag = tag;
    }// Go()

    public void e(Throwable t) {
        Log.e(tag, String.valueOf(t), t);
    }// e()

    public void i(String msg) {
        Log.i(tag, msg);
    }// i()

}// Go
