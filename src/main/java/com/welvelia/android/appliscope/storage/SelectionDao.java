/*
 * Stores and reads app and category id pairs in the SELECTION table. insertSelection runs a bound
 * INSERT and returns the new row id, or -1 on a constraint violation or NullPointerException;
 * getAppIdsByCategory returns every app id stored for one category, or an empty array when there
 * is none or the query fails.
 */
package com.welvelia.android.appliscope.storage;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteStatement;

class SelectionDao {
    @SuppressWarnings("unused")
    private static final String TAG = SelectionDao.class.getSimpleName();
    private final AppDatabase database;

    public SelectionDao(AppDatabase appDb) {
        this.database = appDb;
    }

    public final long insertSelection(String appId, String catId) {
        SQLiteStatement statement = null;
        long executeInsert;
        try {
            // Ids are bound to the placeholders instead of pasted into the SQL text; any failure
            // other than the two caught types closes the statement and is rethrown.
            statement = this.database.getWritableDatabase().compileStatement("INSERT INTO SELECTION (appId,catId) VALUES (?, ?)");
            statement.bindString(1, appId);
            statement.bindString(2, catId);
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
        // The success path closes the statement too, so each exit releases it.
        if (statement != null) {
            statement.close();
        }
        return executeInsert;
    }

    public final String[] getAppIdsByCategory(String categoryId) {

        String query = "SELECT appId FROM SELECTION WHERE catId=?";

        String[] result;
        // A null category matches no row
        if (categoryId != null) {
            try {
                Cursor cursor = this.database.getReadableDatabase().rawQuery(query, new String[]{categoryId});
                if (cursor != null) {
                    int i;
                    // Reads positions 0 to count-1, keeping the cursor's row order; an empty
                    // result gives an empty array.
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
        }
        // Reached for a null category, a null cursor or an SQLException, so callers get an empty
        // array rather than null.
        result = new String[0];
        return result;
    }
}
