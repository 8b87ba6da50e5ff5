/*
 * Keeps the MEMBER link rows that tie an application id to its category ids. insertMemberships
 * writes one row for each id in application.getPermissions(), which is the same array
 * AppDatabase.loadCategories fills back with category ids. On an update, AppDatabase calls
 * deleteMemberships and then insertMemberships inside its transaction, so the old links are
 * replaced rather than added to.
 */
package com.welvelia.android.appliscope.storage;

import android.database.SQLException;
import android.database.sqlite.SQLiteStatement;

import com.welvelia.android.appliscope.model.AppInfo;

class MemberStore {
	
	private static final String TAG = MemberStore.class.getSimpleName();
    
	public static final String TABLENAME = "MEMBER";
	public static final String COL_APPID = "memberAppId";
	public static final String COL_CATID = "memberCatId";
	

	/** Database reference */
	private final AppDatabase database;

	
	/* ******************************************************************************************* */
	/*                                                                                             */
	/*                                        CONSTRUCTION                                         */
	/*                                                                                             */
	/* ******************************************************************************************* */
	
	/**
	 * @param database owning database.
	 */
	public MemberStore(final AppDatabase database)
	{
		this.database = database;
	}


	/**
	 * Links the application to each of its categories.
	 * @param application application whose categories are stored.
	 * @return 0 on success, -1 otherwise.
	 */
	public long insertMemberships(final AppInfo application)
	{
		long rc = -1;
		
		final String [] members = application.getPermissions();
		// A null category list counts as success and writes nothing.
		if ( members == null ) {
			rc = 0;
		} else {
			final String appId = application.getItemId();
			SQLiteStatement statement = null;
			long result = 0;
			try {
				for (String catId : members) {
					// The insert is compiled on the first id and reused, with its bindings cleared
					// between rows. An empty array compiles nothing and returns 0.
					if ( statement == null ) {
						statement = this.database.getWritableDatabase()
								.compileStatement("INSERT INTO " + TABLENAME
										+ " (" + COL_APPID
										+ "," + COL_CATID
										+ ") VALUES (?, ?)");
					} else {
						statement.clearBindings();
					}
					int pos = 0;
					statement.bindString(++pos, appId);
					statement.bindString(++pos, catId);
					// A failed row does not stop the loop. The result becomes -1, but the
					// remaining ids are still inserted.
					if ( statement.executeInsert() == -1 ) {
						result = -1;
					}
				}
				// rc is set only after the loop finishes, so an exception partway through leaves
				// it at -1.
				rc = result;
			} catch (NullPointerException ex) {
			} catch (SQLException sqe) {
			} finally {
				if ( statement != null ) {
					statement.close();
				}
			}
		}
		
		return rc;
	}

	/**
	 * Removes every category link of an application.
	 * @param appId application identifier.
	 * @return 0 on success, -1 otherwise.
	 */
	public long deleteMemberships(final String appId)
	{
		long rc = -1;
		
		SQLiteStatement statement = null;
		try {
			statement = this.database.getWritableDatabase().compileStatement(
					"DELETE FROM " + MemberStore.TABLENAME
					+ " WHERE " + MemberStore.COL_APPID + "=?");
			statement.bindString(1, appId);
			statement.execute();
			// Deleting zero rows is still a success.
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
