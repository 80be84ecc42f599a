// Stand-in for the maker's content provider library: SQLite tables behind table URIs (selection) and item URIs
// (_id), raw SQL on request, and a change notification on the table URI after each write.
package bratania.android.simpleprovider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;

public abstract class SimpleProvider extends ContentProvider {

    private SQLiteOpenHelper openHelper;

    protected abstract SQLiteOpenHelper onCreateOpenHelper();

    @Override
    public boolean onCreate() {
        openHelper = onCreateOpenHelper();
        return true;
    }// onCreate()

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = openHelper.getReadableDatabase();
        Cursor cursor = SimpleContract.TRUE_AS_STRING.equals(uri.getQueryParameter(SimpleContract.PARAM_USE_RAW_SQL))
                ? db.rawQuery(selection, selectionArgs)
                : db.query(table(uri), projection, where(uri, selection), selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), tableUri(uri));
        return cursor;
    }// query()

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = openHelper.getWritableDatabase().insertOrThrow(table(uri), null, values);
        notifyChange(uri);
        return ContentUris.withAppendedId(tableUri(uri), id);
    }// insert()

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = openHelper.getWritableDatabase().update(table(uri), values, where(uri, selection), selectionArgs);
        if (count > 0) notifyChange(uri);
        return count;
    }// update()

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = openHelper.getWritableDatabase().delete(table(uri), where(uri, selection), selectionArgs);
        if (count > 0) notifyChange(uri);
        return count;
    }// delete()

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }// applyBatch()

    @Override
    public String getType(Uri uri) {
        return null;
    }// getType()

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(tableUri(uri), null);
    }// notifyChange()

    private static String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }// table()

    private static Uri tableUri(Uri uri) {
        return new Uri.Builder().scheme(uri.getScheme()).authority(uri.getAuthority()).appendPath(table(uri)).build();
    }// tableUri()

    /**
     * The selection, narrowed to the item's {@code _id} for an item URI.
     */
    private static String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2) return selection;
        String where = "_id=" + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment());
        return selection == null ? where : where + " AND (" + selection + ")";
    }// where()

}// SimpleProvider
