// Stand-in for the maker's resource utilities: unique ids for loaders and the like.
package bratania.android.res;

import java.util.concurrent.atomic.AtomicInteger;

public class Ids {

    private static final AtomicInteger LAST_UID = new AtomicInteger(0x1000);

    public static int newUid() {
        return LAST_UID.incrementAndGet();
    }// newUid()

}// Ids
