/*
 * Caches encoded image bytes in the IMAGE table, keyed by url and flagged as icon or not. Each
 * method asks the owning AppDatabase for a database on every call, compiles or runs one statement,
 * and closes the statement or cursor in its finally block. The only state kept is that database
 * reference. hasImage and loadImage read by url, insertImage writes one row, and
 * deleteUnusedImages drops every row whose icon flag is 0.
 */
package com.welvelia.android.appliscope.storage;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;

import com.welvelia.android.util.image.AssetLoader;
import com.welvelia.android.util.image.SampleMode;

public final class ImageStore {

	private static final String TAG = ImageStore.class.getSimpleName();
    
    /**
     * hasImage binds the url as the single parameter; any count above 0 means the image is cached.
     */
    private static final String SQL_COUNT = 
    		"SELECT count(url) FROM IMAGE where url=?";
    /**
     * Public so AppDatabase.deleteUnusedImages can run the same delete; rows with any isIcon value
     * other than 0 survive it.
     */
    public static final String SQL_DELETE_UNUSED =
    		"DELETE FROM IMAGE WHERE isIcon=0";
    
	public static final String TABLENAME = "IMAGE";

	public static final String COL_URL = "url";
	public static final String COL_DATA = "data";
	public static final String COL_ICON = "isIcon";
	
	/** database reference. */
	private final AppDatabase database;

	
	/* ******************************************************************************************* */
	/*                                                                                             */
	/*                                        CONSTRUCTION                                         */
	/*                                                                                             */
	/* ******************************************************************************************* */
	
	/**
	 * @param database owning database.
	 */
	public ImageStore(final AppDatabase database)
	{
		this.database = database;
	}

	/**
	 * Insert an image into the IMAGE table.
	 * @param url image address.
	 * @param content encoded image data.
	 * @param params exactly one value, the icon flag.
	 * @return 0 on success, -1 otherwise.
	 */
	public int insertImage(final String url, final byte [] content, final Object ... params)
	{
		SQLiteStatement statement = null;
		// The statement has three placeholders, and url and data fill the first two, so params
		// must hold exactly one value. For example, insertImage(u, bytes, true) binds 1 into
		// isIcon, while insertImage(u, bytes) returns -1 without touching the database.
		int nbParams = params == null ? 0 : params.length;
		if ( 1 != nbParams ) {
			return -1;
		}
		int rc;
		
		try {
			statement = this.database.getReadableDatabase()
					.compileStatement("INSERT INTO " + TABLENAME + " (" + COL_URL
							+ ", " + COL_DATA
							+ ", " + COL_ICON
							+ ") VALUES (?, ?, ?)");
			int index = 1;
			statement.bindString(index++, url);
			statement.bindBlob(index++, content);
			// Boolean binds 1 or 0, Float and Double bind as double, and other Numbers bind as
			// long. A value of any other type is skipped, which leaves the third placeholder
			// unbound, so SQLite stores NULL there.
			for (Object value : params) {
				if ( value instanceof String ) {
					statement.bindString(index++, (String)value);
				} else if ( value instanceof Number ) {
					if ( (value instanceof Float) || (value instanceof Double) ) {
						statement.bindDouble(index++, ((Number)value).doubleValue());
					} else {
						statement.bindLong(index++, ((Number)value).longValue());
					}
				} else if ( value instanceof Boolean ) {
					statement.bindLong(index++, (Boolean)value ? 1 : 0);
				}
			}
			statement.execute();
			rc = 0;
		} catch (SQLException ex) {
			if (ex.getMessage().endsWith("is not unique (code 19)")) {
			}
			// Every SQLException gives -1, whatever its message says.
			rc = -1;
		} finally {
			if ( statement != null ) {
				statement.close();
			}
		}
		
		return rc;
	}
	

	/**
	 * @param url image address.
	 * @return true if image exists in offline storage, also true for a null or empty url.
	 */
	public boolean hasImage(final String url)
	{
		boolean exists = true;
		SQLiteStatement statement = null;

		if ( (url != null) && (url.length() != 0) ) {
			try {
				statement = this.database.getReadableDatabase()
						.compileStatement(SQL_COUNT);
					statement.bindString(1, url);
					// The count is narrowed to int. Only a zero or negative result marks the url
					// as absent.
					int nbRowsFound = (int)statement.simpleQueryForLong();
					if ( nbRowsFound <= 0 ) {
						exists = false;
					}
			} catch (SQLException ex) {
				// A failed query is reported as absent, unlike a null or empty url, which is
				// reported as present.
				exists = false;
			} finally {
				if ( statement != null ) {
					statement.close();
				}
			}
		}
		
		return exists;
	}
	
	/**
	 * Decodes a stored image.
	 * @param url image address.
	 * @return the decoded bitmap, or null if not stored.
	 */
	public Bitmap loadImage(final String url, int maxWidth, int maxHeight, SampleMode scale)
	{
		Bitmap bitmap = null;
		
		String[] params = new String[] { url };
		Cursor cursor = this.database.getReadableDatabase().rawQuery("SELECT data FROM IMAGE where url=?", params);
		if ( cursor != null ) {
			try {
				// If several rows share the url, only the first blob is decoded. An empty result
				// leaves the bitmap null.
				if ( cursor.getCount() > 0 ) {
					cursor.moveToPosition(0);
					byte[] content = cursor.getBlob(0);
					bitmap = AssetLoader.decodeSampledBitmap(content, maxWidth, maxHeight, scale);
				}
			} finally {
				cursor.close();
			}
		}
		
		return bitmap;
	}
	
	/**
	 * A NullPointerException or SQLException is swallowed, so the caller cannot tell whether
	 * anything was deleted.
	 */
	public void deleteUnusedImages()
	{
		SQLiteStatement statement = null;
		
		try {
			statement = this.database.getWritableDatabase().compileStatement(
					SQL_DELETE_UNUSED);
			statement.execute();
		} catch (NullPointerException ex) {
		} catch (SQLException sqe) {
		} finally {
			if ( statement != null ) {
				statement.close();
			}
		}
	}

}
