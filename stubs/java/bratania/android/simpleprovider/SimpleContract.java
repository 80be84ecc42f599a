// Stand-in for the maker's content provider library: table and item URIs of a SimpleProvider. The authority is the
// provider's class name; a table's path is its class's simple name in snake case (RadioChannels: radio_channels).
package bratania.android.simpleprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;

public class SimpleContract {

    public static final String TRUE_AS_STRING = "true";

    /**
     * With {@link #TRUE_AS_STRING}, a query runs its selection as raw SQL.
     */
    public static final String PARAM_USE_RAW_SQL = "8f0c7dd3-8671-464d-982e-fa8d93658938.use_raw_sql";

    public static Uri getContentUri(Context context, Class<? extends ContentProvider> provider, Class<?> table) {
        return new Uri.Builder().scheme("content").authority(provider.getName()).appendPath(getTableName(table)).build();
    }// getContentUri()

    public static Uri getContentItemUri(Context context, Class<? extends ContentProvider> provider, Class<?> table,
                                        long id) {
        return ContentUris.withAppendedId(getContentUri(context, provider, table), id);
    }// getContentItemUri()

    public static String getTableName(Class<?> table) {
        return table.getSimpleName().replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase();
    }// getTableName()

}// SimpleContract
