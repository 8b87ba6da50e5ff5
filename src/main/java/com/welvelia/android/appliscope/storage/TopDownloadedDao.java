/*
 * Keeps top downloaded app ids in the TOPDOWNLOADED table: clearTopDownloaded deletes every row,
 * insertTopDownloaded adds one id per call, and getTopDownloadedAppIds reads ids back, optionally
 * skipping leading rows. The class holds no state but the database, and each method gets the
 * database itself, so the calls impose no order on each other.
 */
package com.welvelia.android.appliscope.storage;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteStatement;

class TopDownloadedDao {
    @SuppressWarnings("unused")
    private static final String TAG = TopDownloadedDao.class.getSimpleName();
    private final AppDatabase database;

    public TopDownloadedDao(AppDatabase appDb) {
        this.database = appDb;
    }

    /**
     * Returns 0 on success and -1 on NullPointerException or SQLException; any other throwable
     * closes the statement and is rethrown.
     */
    public final long clearTopDownloaded() {
        SQLiteStatement statement = null;
        try {
            statement = this.database.getWritableDatabase().compileStatement("DELETE FROM TOPDOWNLOADED");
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

    /**
     * Returns the row id from executeInsert, or -1 on a constraint violation or
     * NullPointerException.
     */
    public final long insertTopDownloaded(String appId) {
        SQLiteStatement statement = null;
        long executeInsert;
        try {
            statement = this.database.getWritableDatabase().compileStatement("INSERT INTO TOPDOWNLOADED (" + "appid" + ") VALUES (?)");
            statement.bindString(1, appId);
            executeInsert = statement.executeInsert();
        } catch (SQLiteConstraintException e) {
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

    public final String[] getTopDownloadedAppIds(int offset) {
        String query = "SELECT appid FROM TOPDOWNLOADED";
        // Example: offset 20 builds SELECT appid FROM TOPDOWNLOADED LIMIT 20, -1. A negative
        // offset is appended as well, and SQLite treats it as 0.
        if (offset != 0) {
            // Skip the first rows, no upper bound
            query = new StringBuilder(String.valueOf(query)).append(" LIMIT ").append(offset).append(", -1").toString();
        }
        String[] result;
        try {
            // The only value added to the SQL is an int, so the query needs no bound arguments.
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
}
