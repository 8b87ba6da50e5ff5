/*
 * Writes trending app ids to the TRENDING table: clearTrending empties it and insertTrending adds
 * one id per call; the class has no reader.
 */
package com.welvelia.android.appliscope.storage;

import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteStatement;

class TrendingDao {
    @SuppressWarnings("unused")
    private static final String TAG = TrendingDao.class.getSimpleName();
    private final AppDatabase database;

    public TrendingDao(AppDatabase appDb) {
        this.database = appDb;
    }

    /**
     * Returns 0 on success and -1 on NullPointerException or SQLException; any other throwable
     * closes the statement and is rethrown.
     */
    public final long clearTrending() {
        SQLiteStatement statement = null;
        try {
            statement = this.database.getWritableDatabase().compileStatement("DELETE FROM TRENDING");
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
     * Returns the new row id from executeInsert, or -1 on a constraint violation or
     * NullPointerException.
     */
    public final long insertTrending(String appId) {
        SQLiteStatement statement = null;
        long executeInsert;
        try {
            // The id is bound to the placeholder rather than joined into the SQL text.
            statement = this.database.getWritableDatabase().compileStatement("INSERT INTO TRENDING (" + "appid" + ") VALUES (?)");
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
}
