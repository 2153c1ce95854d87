/*
 * Stores and looks up a color string per file name in a private SQLite database with one CHARTS
 * table of FILENAME and COLORS text columns. Each public method opens the database on first use
 * through initializeDb and then reuses the shared static handle. Errors are printed and returned
 * as false or null instead of being thrown.
 */
package com.renmevan.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

public class DBUtil {

    private static SQLiteDatabase myDb;

    /**
     * Opens or creates the database and makes sure the table exists; returns true only if both
     * steps succeed.
     */
    private static boolean initializeDb(Context mContext) {
        boolean result = false;
        try {
            myDb = mContext.openOrCreateDatabase("ChartsDB", Context.MODE_PRIVATE, null);
            myDb.execSQL("CREATE TABLE IF NOT EXISTS CHARTS(FILENAME VARCHAR,COLORS VARCHAR)");
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean insertIntoDB(Context mContext, String filename, String color) {
        try {
            // Short-circuit: initializeDb runs only while the shared handle is still null.
            if (myDb != null || initializeDb(mContext)) {
                myDb.beginTransaction();
                String SQL = "INSERT INTO CHARTS (FILENAME ,COLORS) VALUES(?,? )";
                SQLiteStatement stmt = myDb.compileStatement(SQL);
                stmt.bindString(1, filename);
                stmt.bindString(2, color);
                // executeInsert returns the new row ID, or -1 on failure, so only a positive ID
                // marks the transaction successful.
                long res = stmt.executeInsert();
                stmt.close();
                if (res > 0) {
                    myDb.setTransactionSuccessful();
                    Log.v("DBUtil","Insertion Successful ");
                }
            } else
                return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // endTransaction commits only after setTransactionSuccessful; otherwise the insert is
            // rolled back.
            if (myDb != null)
                myDb.endTransaction();
        }
        return true;
    }

    public static String deleteColors(Context context, String filename) {
        String result = null;
        try {
            if (myDb != null || initializeDb(context)) {
                // Deletes every row with this file name; the result is the count as text, e.g. "0"
                // when nothing matched.
                int rows = myDb.delete("CHARTS", "FILENAME=?", new String[]{filename});
                result = Integer.toString(rows);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String selectColors(Context context, String filename) {
        String result = null;
        try {
            if (myDb != null || initializeDb(context)) {
                myDb.beginTransaction();
                // Only the first matching row is read; if none matches, simpleQueryForString
                // throws, which is caught and leaves null.
                String SQL = "SELECT COLORS FROM CHARTS WHERE FILENAME = ? LIMIT 1";
                try (SQLiteStatement stmt = myDb.compileStatement(SQL)) {
                    stmt.bindString(1, filename);
                    result = stmt.simpleQueryForString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (myDb != null)
                myDb.endTransaction();
        }
        return result;
    }
}
