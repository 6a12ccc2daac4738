/*
 * Keeps one process-wide SQLite helper that owns two tables: FinishedHours, which the content
 * provider in this package reads, inserts into and deletes from, and Servers, which holds server
 * connection settings. The private constructor opens writable and readable handles once and fills
 * KEYS_MAP, so getInstance must run before either is used. The public server methods build a
 * TableQuery and pass it to insertData, updateData, deleteData or a raw existence query.
 * getServers instead runs selectData on an AsyncTask and reports through DBCallBacks. A server row
 * is matched by authorization base URL plus MDM flag when isMDMServer() is true, and otherwise by
 * serverId.
 */
package com.branerix.ln.resourceassignments.datasharing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import com.branerix.ln.resourceassignments.models.Server;
import com.branerix.ln.resourceassignments.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*
 * send finished data to infor.hours
 * */

public class HoursOpenHelper extends SQLiteOpenHelper {
    /**
     * Sole instance, created lazily by getInstance and never reset afterwards.
     */
    private static HoursOpenHelper hoursOpenHelper;

    //dB details
    private static final String DATABASE_NAME = "com.branerix.LN.ResourceAssignments.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version as oldVersion;
     * onUpgrade only has steps for versions 1 and 2.
     */
    private static final int DATABASE_VERSION = 3;

    //company key
    public static final String COMPANY = "company";

    public static final String DATA_TYPE_INTEGER_PRIMARY_KEY = " INTEGER PRIMARY KEY AUTOINCREMENT ";
    public static final String DATA_TYPE_TEXT_PRIMARY_KEY = " TEXT ";
    public static final String DATA_TYPE_TEXT = " TEXT ";

    private static final String DATA_TYPE_NORMAL_INTEGER = " INTEGER ";
    /**
     * Same SQL type as DATA_TYPE_NORMAL_INTEGER; columns declared with it hold booleans as 0 or 1,
     * read back with getInt != 0.
     */
    private static final String DATA_TYPE_BOOLEAN_INTEGER = " INTEGER ";
    public static final String COLUMN_SCOPES = "scopes";
    public static final String COLUMN_BASE_URL_ION_GATEWAY = "baseUrlIONGateway";
    public static final String COLUMN_BASE_URL_AUTHORIZATION = "baseUrlAuthorization";
    public static final String COLUMN_AUTHORIZATION_PATH = "authorizationPath";
    public static final String COLUMN_TOKEN_PATH = "tokenPath";
    public static final String COLUMN_REVOKE_PATH = "revokePath";
    public static final String COLUMN_CALLBACK_URL = "callbackUrl";
    public static final String COLUMN_TENANT_ID = "tenantID";
    public static final String COLUMN_QR_APP_AUTH_VERSION = "QRAppAuthVersion";
    public static final String COLUMN_SERVER_ID = "serverId";
    public static final String COLUMN_SERVER_NAME = "serverName";
    public static final String COLUMN_ENV_VAR = "environmentVariable";
    public static final String COLUMN_CLIENT_ID = "clientID";
    public static final String COLUMN_CLIENT_SECRET = "clientSecret";
    public static final String COLUMN_SERVER_URL = "serverUrl";
    public static final String COLUMN_MDM_SERVER = "mdmServer";
    public static final String COLUMN_SELECTED_SERVER = "selectedServer";
    public static final String COLUMN_ID = "id";

    //primary key
    public static final String PRIMARY_KEY_ID = "id";

    //user id
    public static final String USER_ID = "user_Id";

    //origin key
    public static final String ORIGIN_ID = "origin_Id";
    public static final String ORIGIN_DATA = "origin_data";


    //table name
    public static final String TABLE_NAME_FINISHED_HOURS = "FinishedHours";
    public static final String TABLE_NAME_SERVERS = "Servers";

    //values
    public static final String ORIGIN_PRODUCTION = "production";
    public static final String ORIGIN_SERVICE = "service";
    public static final String ORIGIN_PROJECT = "project";
    public static final String ORIGIN_WORKORDER = "workOrder";
    public static final String ORIGIN_PCS = "pcs";
    public static final String ORIGIN_GENERAL = "general";


    //maps order keys to origin values
    public static final HashMap<String, String> KEYS_MAP = new HashMap<>();

    private static final String TAG = HoursOpenHelper.class.getSimpleName();
    /**
     * Both handles are opened once in the constructor and reused for every query rather than
     * reopened per call.
     */
    private final SQLiteDatabase writableDatabase;
    private final SQLiteDatabase readableDatabase;


    /**
     * Runs on the thread pool executor rather than the default serial one, so this read does not
     * wait behind other AsyncTasks; results reach callBacks in onPostExecute.
     */
    public void getServers(TableQuery tableQuery,DBCallBacks callBacks) {
        new GetServersTask(tableQuery,callBacks).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    /**
     * Deletes every Servers row with this serverId, whatever its MDM flag.
     */
    public void deleteServerDetails(Server server) {
        TableQuery tableQuery = new TableQuery();
        tableQuery.tableName = TABLE_NAME_SERVERS;
        tableQuery.where = COLUMN_SERVER_ID+"=?";
        tableQuery.selectionArgs = new String[]{server.serverId};
        deleteData(tableQuery);
    }

    /**
     * Inserts a new row without a presence check, so two calls for the same server store two rows.
     */
    public void saveServerDetails(Server server) {
        TableQuery tableQuery = new TableQuery();
        tableQuery.tableName = TABLE_NAME_SERVERS;
        ArrayList<ContentValues> list = new ArrayList<>();
        list.add(getServerContentValues(server));
        tableQuery.bulkList = list;
        insertData(tableQuery);
    }

    /**
     * Maps each stored Server field to its column, with the booleans mdmServer and selected going
     * in as 1 or 0. The id column is never set, so inserted rows leave it null, because it is a
     * plain INTEGER and not a key.
     */
    static ContentValues getServerContentValues(Server server) {
        ContentValues values = new ContentValues();
        try{

            values.put(COLUMN_SCOPES,server.scopes);
            values.put(COLUMN_ENV_VAR,server.environmentVariable);
            values.put(COLUMN_CLIENT_ID,server.clientID);
            values.put(COLUMN_CLIENT_SECRET,server.clientSecret);
            values.put(COLUMN_BASE_URL_ION_GATEWAY,server.baseUrlIonGateway);
            values.put(COLUMN_BASE_URL_AUTHORIZATION,server.baseUrlAuthorization);
            values.put(COLUMN_AUTHORIZATION_PATH,server.authorizationPath);
            values.put(COLUMN_TOKEN_PATH,server.tokenPath);
            values.put(COLUMN_REVOKE_PATH,server.revokePath);
            values.put(COLUMN_CALLBACK_URL,server.callbackUrl);
            values.put(COLUMN_TENANT_ID,server.tenantId);
            values.put(COLUMN_QR_APP_AUTH_VERSION,server.qrAppAuthVersion);
            values.put(COLUMN_SERVER_ID,server.serverId);
            values.put(COLUMN_SERVER_NAME,server.serverName);
            values.put(COLUMN_SERVER_URL,server.serverURL);
            values.put(COLUMN_MDM_SERVER,server.mdmServer);
            values.put(COLUMN_SELECTED_SERVER,server.selected);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return values;
    }

    public void updateServerDetails(Server server) {
        try{
            TableQuery tableQuery = new TableQuery();
            tableQuery.tableName = TABLE_NAME_SERVERS;
            // Uses the same matching rule as isServerPresent(Server), so the row found there is
            // the row updated here; an MDM server with mdmServer true is matched on its URL and
            // "1".
            if (server.isMDMServer()){
                tableQuery.where = COLUMN_BASE_URL_AUTHORIZATION+"=? AND " + COLUMN_MDM_SERVER + "=?";
                // The flag is passed as "1" or "0" because selectionArgs are strings compared
                // against the INTEGER column.
                int mdmServer = server.mdmServer ? 1 : 0;
                    tableQuery.selectionArgs = new String[]{server.getServerURL(),String.valueOf(mdmServer)};
            }else{
                tableQuery.where = COLUMN_SERVER_ID+"=?";
                tableQuery.selectionArgs = new String[]{server.serverId};
            }
            ArrayList<ContentValues> list = new ArrayList<>();
            list.add(getServerContentValues(server));
            tableQuery.bulkList = list;
            // Writes every column from getServerContentValues, including the match keys
            // themselves; a failure is only printed, and the caller gets no row count.
            updateData(tableQuery);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public boolean isServerPresent(Server server) {
        try{
            TableQuery tableQuery = new TableQuery();
            tableQuery.tableName = TABLE_NAME_SERVERS;
            if (server.isMDMServer()){
                tableQuery.where = COLUMN_BASE_URL_AUTHORIZATION+"=? AND " + COLUMN_MDM_SERVER + "=?";
                int mdmServer = server.mdmServer ? 1 : 0;
                tableQuery.selectionArgs = new String[]{server.getServerURL(), String.valueOf(mdmServer)};
            }else{
                tableQuery.where = COLUMN_SERVER_ID+"=?";
                tableQuery.selectionArgs = new String[]{server.serverId};
            }
            // Any exception while building or running the query makes the server count as absent.
            return isServerPresent(tableQuery);
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Concatenates the table name and where clause into raw SQL while binding the values through
     * selectionArgs; the cursor is closed on both paths once its row count is read.
     */
    public boolean isServerPresent(TableQuery tableQuery) {
        String rawQuery = "Select * from "+ tableQuery.tableName +" where "+ tableQuery.where;
        Cursor cursor = readableDatabase.rawQuery(rawQuery,tableQuery.selectionArgs);
        if (cursor.getCount()>0) {
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }
    }


    /**
     * Within this file only onSelectSuccess and onFailure are invoked, both from GetServersTask.
     */
    public interface DBCallBacks{
        void onSelectSuccess(TableQuery tableQuery,List<?> list);
        void onInsertSuccess(TableQuery tableQuery);
        void onUpdateSuccess(TableQuery tableQuery);
        void onDeleteSuccess(TableQuery tableQuery);
        void onFailure(TableQuery tableQuery, String message);
    }

    private HoursOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        // Opening here runs onCreate or onUpgrade at once, on whichever thread first calls
        // getInstance.
        writableDatabase = this.getWritableDatabase();
        readableDatabase = this.getReadableDatabase();

        // Maps an order key such as "work.order" to an origin value such as "workOrder";
        // ORIGIN_GENERAL has no key in this map.
        KEYS_MAP.put("sfc.order", ORIGIN_PRODUCTION);
        KEYS_MAP.put("service.order", ORIGIN_SERVICE);
        KEYS_MAP.put("work.order", ORIGIN_WORKORDER);
        KEYS_MAP.put("pcs.project", ORIGIN_PCS);
        KEYS_MAP.put("project", ORIGIN_PROJECT);
    }

    /**
     * synchronized so that two threads racing on the first call still create a single instance.
     */
    public static synchronized HoursOpenHelper getInstance(Context context) {
        if (hoursOpenHelper == null) {
            hoursOpenHelper = new HoursOpenHelper(context);
        }
        return hoursOpenHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        Utils.trackLogThread("On create Called");
        // Both tables are created on a fresh install; only Servers uses IF NOT EXISTS, which lets
        // onUpgrade reuse the same statement.
        database.execSQL(CREATE_TABLE_COMMAND);
        database.execSQL(CREATE_TABLE_SERVERS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Utils.trackLogThread("On upgrade Called");
        // There is no break after case 1, so upgrading from version 1 also runs the version 2
        // steps. From version 2 only the ALTERs run, and any other oldVersion does nothing.
        switch (oldVersion) {
            case 1:
                try{
                    database.execSQL(CREATE_TABLE_SERVERS);
                }catch (Exception e){
                    e.printStackTrace();
                    // A failed table creation returns before the column additions are attempted.
                    return;
                }
            case 2:
                try{
                    database.execSQL(ALTER_TABLE_SERVERS_FROM_VERSION_2_ADD_COLUMN_MDM_SERVER);
                    database.execSQL(ALTER_TABLE_SERVERS_FROM_VERSION_2_ADD_COLUMN_SELECTED_SERVER);
                    database.execSQL(ALTER_TABLE_SERVERS_FROM_VERSION_2_ADD_COLUMN_SERVER_URL);

                }catch (Exception e){
                    // The first failing ALTER skips the ones after it in this block, and the error
                    // is only printed.
                    e.printStackTrace();
                }
        }
    }


    /**
     * Builds "create table FinishedHours(id INTEGER PRIMARY KEY AUTOINCREMENT , user_Id TEXT ,
     * company TEXT , ...)", so each insert gets a new positive id that the provider puts into its
     * returned URI.
     */
    private static final String CREATE_TABLE_COMMAND =
            "create table " +
                    TABLE_NAME_FINISHED_HOURS +
                    "(" +
                    PRIMARY_KEY_ID + DATA_TYPE_INTEGER_PRIMARY_KEY +
                    "," +
                    USER_ID + DATA_TYPE_TEXT +
                    "," +
                    COMPANY + DATA_TYPE_TEXT +
                    "," +
                    ORIGIN_ID + DATA_TYPE_TEXT +
                    "," +
                    ORIGIN_DATA + DATA_TYPE_TEXT +
                    ")";

    /**
     * The flag columns expand to " INTEGER DEFAULT 0 ", so rows inserted without a flag read back
     * as false. id is a plain INTEGER here, not a key.
     */
    private static final String CREATE_TABLE_SERVERS = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME_SERVERS + "("
            + PRIMARY_KEY_ID + DATA_TYPE_NORMAL_INTEGER + ","
            + COLUMN_ENV_VAR + DATA_TYPE_TEXT + ","
            + COLUMN_SCOPES + DATA_TYPE_TEXT + ","
            + COLUMN_CLIENT_ID + DATA_TYPE_TEXT + ","
            + COLUMN_SERVER_ID + DATA_TYPE_TEXT + ","
            + COLUMN_SERVER_NAME + DATA_TYPE_TEXT + ","
            + COLUMN_CLIENT_SECRET + DATA_TYPE_TEXT + ","
            + COLUMN_BASE_URL_ION_GATEWAY + DATA_TYPE_TEXT + ","
            + COLUMN_BASE_URL_AUTHORIZATION + DATA_TYPE_TEXT + ","
            + COLUMN_AUTHORIZATION_PATH + DATA_TYPE_TEXT + ","
            + COLUMN_TOKEN_PATH + DATA_TYPE_TEXT + ","
            + COLUMN_REVOKE_PATH + DATA_TYPE_TEXT + ","
            + COLUMN_CALLBACK_URL + DATA_TYPE_TEXT + ","
            + COLUMN_TENANT_ID + DATA_TYPE_TEXT + ","
            + COLUMN_SERVER_URL + DATA_TYPE_TEXT + ","
            + COLUMN_MDM_SERVER + DATA_TYPE_BOOLEAN_INTEGER+ "DEFAULT 0 "+ ","
            + COLUMN_SELECTED_SERVER + DATA_TYPE_BOOLEAN_INTEGER + "DEFAULT 0 "+ ","
            + COLUMN_QR_APP_AUTH_VERSION + DATA_TYPE_TEXT + ")";

    /**
     * Columns added this way get no default, unlike the DEFAULT 0 in the create statement.
     */
    private static final String ALTER_TABLE_SERVERS_FROM_VERSION_2_ADD_COLUMN_MDM_SERVER = "ALTER TABLE "+ TABLE_NAME_SERVERS + " ADD COLUMN " + COLUMN_MDM_SERVER + DATA_TYPE_BOOLEAN_INTEGER;
    private static final String ALTER_TABLE_SERVERS_FROM_VERSION_2_ADD_COLUMN_SELECTED_SERVER = "ALTER TABLE "+ TABLE_NAME_SERVERS + " ADD COLUMN " + COLUMN_SELECTED_SERVER + DATA_TYPE_BOOLEAN_INTEGER;
    private static final String ALTER_TABLE_SERVERS_FROM_VERSION_2_ADD_COLUMN_SERVER_URL = "ALTER TABLE "+ TABLE_NAME_SERVERS + " ADD COLUMN " + COLUMN_SERVER_URL + DATA_TYPE_TEXT;

    /**
     * Only the first ContentValues in bulkList is inserted. insertOrThrow raises an exception on a
     * constraint or SQL error, and the catch turns that, or a null or empty bulkList, into -1.
     */
    long insertData(TableQuery tableQuery) {
        try{
            long newRowId = writableDatabase.insertOrThrow(tableQuery.tableName, null, tableQuery.bulkList.get(0));
            if (newRowId > 0) {
                Utils.trackLogThread("insertData: row " + newRowId);
            }
            return newRowId;
        } catch (Exception e) {
            Utils.trackLogThread("insertData:");
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Like insertData, uses only bulkList.get(0); the number of updated rows is only logged.
     */
    private void updateData(TableQuery tableQuery) {
        try{
            long rowsUpdated = writableDatabase.update(tableQuery.tableName, tableQuery.bulkList.get(0), tableQuery.where, tableQuery.selectionArgs);
            Utils.trackLogThread("updateRow: " + rowsUpdated);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null where deletes every row in the table. Any exception returns -1, so callers can tell
     * failure (-1) from no match (0).
     */
    int deleteData(TableQuery tableQuery) {
        try{
            int rowsDeleted = writableDatabase.delete(tableQuery.tableName, tableQuery.where, tableQuery.selectionArgs);
            if (rowsDeleted > 0) {
                Utils.trackLogThread("deleteData: row " + rowsDeleted);
            }
            return rowsDeleted;
        } catch (Exception e) {
            Utils.trackLogThread("deleteData:");
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Returns null on failure, so each caller must check for null; the caller owns the returned
     * cursor and must close it.
     */
    Cursor selectData(TableQuery tableQuery) {
        try{
            return readableDatabase.query(tableQuery.tableName, tableQuery.column, tableQuery.where,
                    tableQuery.selectionArgs, tableQuery.groupBy, tableQuery.having, tableQuery.orderBy);
        } catch (Exception e){
            Utils.trackLogThread("selectData:");
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Reads rows off the main thread and hands them to DBCallBacks on the main thread, with dbData
     * carrying the result between the two phases.
     */
    private class GetServersTask extends AsyncTask<Void, Void, Void> {

        private TableQuery tableQuery;
        private DBCallBacks dbCallBacks;
        private DBData dbData;

        private GetServersTask(TableQuery tableQuery,DBCallBacks dbCallBacks){
            this.tableQuery = tableQuery;
            this.dbCallBacks = dbCallBacks;
            dbData = new DBData();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Cursor cursor = selectData(tableQuery);
                if (cursor != null) {
                    // An empty result, or a table other than Servers, leaves dbData.list as the
                    // empty list from DBData and still counts as success.
                    if (cursor.getCount() > 0) {
                        if (TABLE_NAME_SERVERS.equals(tableQuery.tableName)){
                            dbData.list = getServersCursorValues(cursor);
                        }
                    }
                    // Closed here because getServersCursorValues reads the cursor without closing
                    // it.
                    cursor.close();
                }
                dbData.isSuccess = true;
            } catch (Exception e) {
                e.printStackTrace();
                dbData.isSuccess = false;
                dbData.errorMessage = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // With a null callback the result is dropped.
            if (dbCallBacks != null){
                if (dbData.isSuccess){
                    dbCallBacks.onSelectSuccess(tableQuery,dbData.list);
                }else{
                    dbCallBacks.onFailure(tableQuery,dbData.errorMessage);
                }
            }
        }
    }

    /**
     * Builds one Server per row, moving the cursor to the first row itself. getColumnIndex gives
     * -1 for a missing column, which makes the following get call throw; the catch then returns
     * the servers read so far.
     */
    static ArrayList<Server> getServersCursorValues(Cursor cursor) {
        ArrayList<Server> arrayList = new ArrayList<>();
        try{
            if (cursor.moveToFirst()){
                do{
                    Server server = new Server();
                    server.environmentVariable = cursor.getString(cursor.getColumnIndex(COLUMN_ENV_VAR));
                    server.scopes = cursor.getString(cursor.getColumnIndex(COLUMN_SCOPES));
                    server.clientID = cursor.getString(cursor.getColumnIndex(COLUMN_CLIENT_ID));
                    server.clientSecret = cursor.getString(cursor.getColumnIndex(COLUMN_CLIENT_SECRET));
                    server.baseUrlIonGateway = cursor.getString(cursor.getColumnIndex(COLUMN_BASE_URL_ION_GATEWAY));
                    server.baseUrlAuthorization = cursor.getString(cursor.getColumnIndex(COLUMN_BASE_URL_AUTHORIZATION));
                    server.authorizationPath = cursor.getString(cursor.getColumnIndex(COLUMN_AUTHORIZATION_PATH));
                    server.tokenPath = cursor.getString(cursor.getColumnIndex(COLUMN_TOKEN_PATH));
                    server.revokePath = cursor.getString(cursor.getColumnIndex(COLUMN_REVOKE_PATH));
                    server.callbackUrl = cursor.getString(cursor.getColumnIndex(COLUMN_CALLBACK_URL));
                    server.tenantId = cursor.getString(cursor.getColumnIndex(COLUMN_TENANT_ID));
                    server.qrAppAuthVersion = cursor.getString(cursor.getColumnIndex(COLUMN_QR_APP_AUTH_VERSION));
                    server.serverId = cursor.getString(cursor.getColumnIndex(COLUMN_SERVER_ID));
                    server.serverName = cursor.getString(cursor.getColumnIndex(COLUMN_SERVER_NAME));
                    // The flag is stored as an integer, and any non-zero value reads as true.
                    server.mdmServer =  cursor.getInt(cursor.getColumnIndex(COLUMN_MDM_SERVER)) != 0;
                    server.selected = cursor.getInt(cursor.getColumnIndex(COLUMN_SELECTED_SERVER)) != 0;
                    server.serverURL =  cursor.getString(cursor.getColumnIndex(COLUMN_SERVER_URL));
                    arrayList.add(server);
                }while (cursor.moveToNext());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return arrayList;
    }

}
