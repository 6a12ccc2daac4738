/*
 * Exposes the FinishedHours table of HoursOpenHelper to other apps through content URIs. Queries
 * use CONTENT_URI itself, deletes use that path plus a numeric segment, and inserts are accepted
 * on any URI. Each call builds a TableQuery and hands it to the shared helper. Inserts and deletes
 * notify the content resolver, and query cursors are registered on their URI so that observers see
 * those changes.
 */
package com.branerix.ln.resourceassignments.datasharing;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.branerix.ln.resourceassignments.utils.Utils;

import java.util.ArrayList;

public class SharingToHoursProvider extends ContentProvider {

    private static final String TAG = SharingToHoursProvider.class.getSimpleName();

    private static final String AUTHORITY = "com.branerix.LN.ResourceAssignments.content.provider";
    private static final String CONTENT_PATH = "FinishedHours";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + CONTENT_PATH);
    /**
     * Appends the value of DELETE_RECORDS, giving ".../FinishedHours/2", which the "/#" pattern
     * matches; the number is not used as a row id.
     */
    public static final Uri CONTENT_URI_DELETE = Uri.parse("content://" + AUTHORITY + "/" + CONTENT_PATH
            + "/" + SharingToHoursProvider.DELETE_RECORDS);

    private static final int SELECT_RECORDS = 1;
    private static final int DELETE_RECORDS = 2;
    private static final int INSERT_RECORD = 3;

    private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI(AUTHORITY, CONTENT_PATH, SELECT_RECORDS);
        // "#" matches any numeric segment, so ".../FinishedHours/5" routes to delete, while the
        // base path alone does not.
        uriMatcher.addURI(AUTHORITY, CONTENT_PATH + "/#", DELETE_RECORDS);
    }

    private HoursOpenHelper dbInstance;

    @Override
    public boolean onCreate() {
        Utils.trackLogThread("On create -sharing to hours");
        // Uses the app-wide helper singleton, so the provider and in-app code share the same open
        // database handles.
        dbInstance = HoursOpenHelper.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        try{
            Utils.trackLogThread("query: " +  uriMatcher.match(uri));
            // Any URI other than the base path returns null.
            if (uriMatcher.match(uri) == SELECT_RECORDS) {
                TableQuery tableQuery = new TableQuery();
                tableQuery.tableName = HoursOpenHelper.TABLE_NAME_FINISHED_HOURS;
                tableQuery.column = projection;
                tableQuery.where = selection;
                tableQuery.selectionArgs = selectionArgs;
                tableQuery.orderBy = sortOrder;
                // selectData returns null on failure; the next call then throws, and the catch
                // returns null to the client.
                Cursor cursor=  dbInstance.selectData(tableQuery);
                Utils.trackLogThread("select query  "+tableQuery.toString());
                // Registers the cursor so that notifyChange calls from insert and delete reach
                // clients observing this URI.
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                return cursor;
            }
        }catch (Exception e){
            Utils.trackLogThread("select query failed");
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        try{
            TableQuery tableQuery = new TableQuery();
            tableQuery.tableName = HoursOpenHelper.TABLE_NAME_FINISHED_HOURS;
            ArrayList<ContentValues> bulkList = new ArrayList<>();
            bulkList.add(values);
            tableQuery.bulkList = bulkList;
            long rowID = dbInstance.insertData(tableQuery);
            // insertData returns -1 on failure, so the URI then ends in "/-1"; otherwise it
            // carries the new row id, for example ".../FinishedHours/7".
            Uri _uri = ContentUris.withAppendedId(CONTENT_URI, rowID);
            getContext().getContentResolver().notifyChange(_uri, null);
            Utils.trackLogThread("insert query  "+tableQuery.toString());
            Utils.trackLogThread("insert success");
            return _uri;
        }catch (Exception e){
            Utils.trackLogThread("insert failed");
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        try{
            int rowsDeleted = 0;
            // Only the numeric-segment URI deletes. Rows are chosen solely by selection and
            // selectionArgs, and a null selection removes all rows.
            if (uriMatcher.match(uri) == DELETE_RECORDS) {
                TableQuery tableQuery = new TableQuery();
                tableQuery.tableName = HoursOpenHelper.TABLE_NAME_FINISHED_HOURS;
                tableQuery.where = selection;
                tableQuery.selectionArgs = selectionArgs;
                rowsDeleted = dbInstance.deleteData(tableQuery);
                Utils.trackLogThread("row deleted " + rowsDeleted);
                // Observers are notified even when no row matched.
                getContext().getContentResolver().notifyChange(uri, null);
            }
            // Can be -1 when deleteData caught an error.
            return rowsDeleted;
        }catch (Exception e){
            Utils.trackLogThread("delete failed");
            e.printStackTrace();
        }
        return 0;
    }
}
