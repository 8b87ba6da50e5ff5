/*
 * Keeps top liked app ids in the TOPLIKED table with an insert, a read of every row and a clear,
 * each getting the database itself. For the caught exception types, failures become -1 or an empty
 * array instead of exceptions; anything else closes the statement and is rethrown.
 */
package com.welvelia.android.appliscope.storage;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

class TopLikedDao {
    @SuppressWarnings("unused")
    private static final String TAG = TopLikedDao.class.getSimpleName();
    private final AppDatabase database;

    public TopLikedDao(AppDatabase appDb) {
        this.database = appDb;
    }

    /**
     * Returns the new row id, or -1 when the insert fails in one of the ways caught below.
     */
    public final long insertTopLiked(String appId) {
        SQLiteStatement statement = null;
        long executeInsert;
        try {
            statement = this.database.getWritableDatabase().compileStatement("INSERT INTO TOPLIKED (" + "appid" + ") VALUES (?)");
            statement.bindString(1, appId);
            executeInsert = statement.executeInsert();
        } catch (SQLiteException e) {
            // Catches every SQLiteException, not only constraint violations, so any database error
            // on insert yields -1.
            if (statement != null) {
                statement.close();
            }
            return -1;
        } catch (NullPointerException e) {
            if (statement != null) {
                statement.close();
            }
            return -1;
        } catch (Throwable th) {
            if (statement != null) {
                statement.close();
            }
            throw th;
        }
        if (statement != null) {
            statement.close();
        }
        return executeInsert;
    }

    /**
     * Unlike the TOPDOWNLOADED reader there is no offset, and every row is returned in cursor
     * order.
     */
    public final String[] getTopLikedAppIds(){
        String query = "SELECT appid FROM TOPLIKED";
        String[] result;
        try {
            Cursor cursor = this.database.getReadableDatabase().rawQuery(query, null);
            if (cursor != null) {
                int i;
                int count = cursor.getCount();
                String[] appIds = new String[count];
                for (i = 0; i < count; i++) {
                    cursor.moveToPosition(i);
                    appIds[i] = cursor.getString(0);
                }
                cursor.close();
                return appIds;
            }
        } catch (SQLException e) {
        }
        // Empty array when the cursor is null or the query throws SQLException.
        result = new String[0];
        return result;
    }

    /**
     * Returns 0 once the delete has run, or -1 on NullPointerException or SQLException.
     */
    public final long clearTopLiked() {
        SQLiteStatement statement = null;
        try {
            statement = this.database.getWritableDatabase().compileStatement("DELETE FROM TOPLIKED");
            statement.execute();
        } catch (NullPointerException e) {
            if (statement != null) {
                statement.close();
            }
            return -1;
        } catch (SQLException e) {
            if (statement != null) {
                statement.close();
            }
            return -1;
        } catch (Throwable th) {
            if (statement != null) {
                statement.close();
            }
            throw th;
        }
        if (statement != null) {
            statement.close();
        }
        return 0;
    }
}
