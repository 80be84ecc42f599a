// Stand-in for the maker's content provider library: ContentProviderOperation builders.
package bratania.android.simpleprovider.utils;

import android.content.ContentProviderOperation;
import android.net.Uri;

public class CPOBuilder {

    public static ContentProviderOperation.Builder newUpdate(Uri uri) {
        return ContentProviderOperation.newUpdate(uri);
    }// newUpdate()

    public static ContentProviderOperation.Builder newUpdate(Uri uri, String selection) {
        return ContentProviderOperation.newUpdate(uri).withSelection(selection, null);
    }// newUpdate()

}// CPOBuilder
