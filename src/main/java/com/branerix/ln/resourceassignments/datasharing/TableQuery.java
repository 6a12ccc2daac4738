package com.branerix.ln.resourceassignments.datasharing;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Mutable parameter holder for the database helper. Its DBCallBacks methods receive the
 * TableQuery, so extra state can ride along in position or optionalObject.
 */
public class TableQuery {
    /**
     * Table name
     */
    public String tableName;
    /**
     * WHERE clause
     */
    public String where;
    /**
     * Columns
     */
    public String[] column;
    /**
     * Define where clause arguments
     */
    public String[] selectionArgs = null;
    /**
     * HAVING clause
     */
    public String having;
    /**
     * GROUP BY clause
     */
    public String groupBy;
    /**
     * ORDER BY clause
     */
    public String orderBy;
    /**
     * List of ContentValues object
     */
    public ArrayList<ContentValues> bulkList = new ArrayList<>();
    /**
     * Position
     */
    public int position;
    /**
     * Any object you want attach with the query
     */
    public Object optionalObject;

    @Override
    public String toString() {
        // Arrays.toString prints "null" for an unset column or selectionArgs instead of throwing,
        // and prints array contents rather than an identity hash.
        return "TableQuery{" +
                "tableName='" + tableName + '\'' +
                ", where='" + where + '\'' +
                ", column=" + Arrays.toString(column) +
                ", selectionArgs=" + Arrays.toString(selectionArgs) +
                ", having='" + having + '\'' +
                ", groupBy='" + groupBy + '\'' +
                ", orderBy='" + orderBy + '\'' +
                ", bulkList=" + bulkList +
                ", position=" + position +
                ", optionalObject=" + optionalObject +
                '}';
    }
}
