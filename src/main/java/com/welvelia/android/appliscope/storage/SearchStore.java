/*
 * Keeps search autocomplete suggestions in the SEARCHAUTOCOMPLETE table.
 * AppDatabase.saveSearchSuggestions calls insertSuggestion for each VersionInfo inside its own
 * transaction. querySuggestions returns every row sorted by name, and clearSuggestions deletes
 * them all. The version code is stored in the column named date, under the constant COL_VERSION.
 */
package com.welvelia.android.appliscope.storage;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteStatement;

import com.welvelia.android.appliscope.model.VersionInfo;

class SearchStore {

	private static final String TAG = SearchStore.class.getSimpleName();
    
	/** database table name. */
	public static final String TABLENAME = "SEARCHAUTOCOMPLETE";

	/** application identifier column. */
	public static final String COL_APPID = "appid";
	/** application name column. */
	public static final String COL_NAME = "name";
	/** date column. */
	public static final String COL_VERSION = "date";

	/**
	 * Sorted by name with no limit, so every stored suggestion is loaded at once.
	 */
	public static final String SEARCH_SUGGESTION_QUERY = "SELECT "
			+ COL_APPID
			+ "," + COL_NAME
			+ "," + COL_VERSION
			+ " FROM " + TABLENAME
			+ " ORDER BY " + COL_NAME;

	/** Database reference */
	private final AppDatabase database;
	

	/** 
	 * @param database owning database.
	 */
	public SearchStore(final AppDatabase database)
	{
		this.database = database;
	}

	/**
	 * Returns the new row id, or -1 when a constraint violation or NullPointerException is
	 * swallowed.
	 */
	public long insertSuggestion(final VersionInfo version)
	{
		long rowId = -1;
		SQLiteStatement insert = null;
		
		try {
			insert = this.database.getWritableDatabase()
					.compileStatement("INSERT INTO " + SearchStore.TABLENAME
							+ " (" + SearchStore.COL_APPID
							+ "," + SearchStore.COL_NAME
							+ "," + SearchStore.COL_VERSION
							+ ") VALUES (?, ?, ?)");
			insert.bindString(1, version.getItemId());
			insert.bindString(2, version.getItemName());
			// The version code is stored as an integer in the date column, and querySuggestions
			// reads it back with getLong.
			insert.bindLong(3, version.getVersionCode());
			rowId = insert.executeInsert();
		} catch (SQLiteConstraintException cex) {
			
		} catch (NullPointerException ex) {
		} finally {
			if ( insert != null ) {
				insert.close();
			}
		}
		
		return rowId;
	}

	/**
	 * @return every search suggestion sorted by name, empty on failure.
	 */
	public VersionInfo [] querySuggestions()
	{
		VersionInfo [] versions = {};
		
		try {
			Cursor cursor = this.database.getReadableDatabase()
					.rawQuery(SEARCH_SUGGESTION_QUERY, null);
			if ( cursor != null ) {
				int nbRows = cursor.getCount();
				// The array is sized from the row count, so an empty table gives an empty array.
				versions = new VersionInfo[nbRows];
				int colPos = 0;
				for (int row = 0; row < nbRows; ++row) {
					colPos = 0;
					cursor.moveToPosition(row);
					VersionInfo version = new VersionInfo();
					version.setItemId(cursor.getString(colPos++));					
					version.setItemName(cursor.getString(colPos++));
					version.setVersionCode(cursor.getLong(colPos++));					
					versions[row] = version;
				}
				cursor.close();
			}
		} catch (SQLException ex) {
			// A failed query yields an empty array rather than null.
			versions = new VersionInfo[0];
		}

		return versions;
	}


	/**
	 * @return 0 on success, -1 otherwise.
	 */
	public long clearSuggestions()
	{
		// Stays -1 if the delete throws. Deleting from an already empty table still returns 0.
		long rc = -1;
		SQLiteStatement statement = null;
		
		try {
			statement = this.database.getWritableDatabase().compileStatement("DELETE FROM " + SearchStore.TABLENAME);
			statement.execute();
			rc = 0;
		} catch (NullPointerException ex) {
		} catch (SQLException sqe) {
		} finally {
			if ( statement != null ) {
				statement.close();
			}
		}
		
		return rc;
	}
}
