package com.welvelia.android.appliscope.storage;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteStatement;

import com.welvelia.android.appliscope.model.Attachment;

/**
 * RSS feed data access object.
 */
class FeedDao {

	/** Tag used to identify our log messages. */
	private static final String tag = FeedDao.class.getSimpleName();

	/** Database used. */
	private final AppDatabase database;

	/**
	 * Dao constructor.
	 *
	 * @param db
	 *            the database to use.
	 */
	public FeedDao(final AppDatabase db) {
		this.database = db;
	}

	/**
	 * Gets a feed table name from a feed type.
	 *
	 * @param feedType
	 *            type of RSS feed: 0 for news, 1 for updates.
	 * @return a feed table name
	 * @throws IllegalArgumentException
	 *             feedType is not a valid feed
	 */
	private static String feedTableName(final int feedType) {
		// Table names cannot be bound as parameters, so they are picked from this fixed list and
		// never built from caller input. Any other feedType throws IllegalArgumentException, and
		// no caller in this class catches it.
		String tablename;
		switch (feedType) {
		case 0:
			tablename = "NEWSFEED";
			break;
		case 1:
			tablename = "UPDATEFEED";
			break;
		default:
			throw new IllegalArgumentException("Unknown RSS feed");
		}
		return tablename;
	}

	/**
	 * Inserts a feed item into database.
	 *
	 * @param feed
	 *            feed to add into database.
	 * @param feedType
	 *            type of RSS feed: 0 for news, 1 for updates.
	 * @return Row identifier of the new item in database, or -1 on error.
	 * @throws SQLException
	 *             error executing the query.
	 */
	public final long insertItem(final Attachment feed, final int feedType) {
		SQLiteStatement stmt = null;
		long rc;
		try {
			// Only constraint violations and NullPointerException yield -1; other SQLExceptions
			// reach the caller.
			final String sql = "INSERT INTO " + feedTableName(feedType) + " (title,link,date,description,htmlDescription)" + " VALUES (?, ?, ?, ?, ?)";
			stmt = this.database.getWritableDatabase().compileStatement(sql);
			stmt.bindString(1, feed.getTitle());
			stmt.bindString(2, feed.getLink());
			stmt.bindLong(3, feed.getDate());
			stmt.bindString(4, feed.getDescription());
			stmt.bindString(5, feed.getHtmlDescription());
			rc = stmt.executeInsert();
		} catch (SQLiteConstraintException ste) {
			// the item could not be inserted
			rc = -1;
		} catch (NullPointerException np) {
			// a missing value aborts the insertion
			rc = -1;
		} finally {
			if (stmt != null) {
				stmt.close();
			}
		}
		return rc;
	}

	/**
	 * Finds and returns RSS feed items from database.
	 *
	 * @param feedType
	 *            type of RSS feed: 0 for news, 1 for updates.
	 * @return all RSS feed items of the requested type.
	 */
	public final Attachment[] queryItems(final int feedType) {
		Attachment[] feeds;
		// The table name is resolved before the try block, so an unknown feedType throws instead
		// of returning an empty array.
		final String sql = "SELECT title,link,date,description,htmlDescription" + " FROM " + feedTableName(feedType);
		Cursor cursor;
		try {
			cursor = this.database.getReadableDatabase().rawQuery(sql, null);
			if (cursor != null) {
				final int count = cursor.getCount();
				feeds = new Attachment[count];
				for (int icount = 0; icount < count; ++icount) {
					cursor.moveToPosition(icount);
					final Attachment feed = new Attachment();
					// Fields are read by position and must follow the SELECT column order.
					feed.setTitle(cursor.getString(0));
					feed.setLink(cursor.getString(1));
					feed.setDate(cursor.getLong(2));
					feed.setDescription(cursor.getString(3));
					feed.setHtmlDescription(cursor.getString(4));

					feeds[icount] = feed;
				}
				// cleanup
				cursor.close();
			} else {
				feeds = new Attachment[] {};
			}
		} catch (SQLException e) {
			// Just return an empty array
			feeds = new Attachment[] {};
		}

		return feeds;
	}

	/**
	 * Deletes feed items of a certain type.
	 *
	 * @param feedType
	 *            type of RSS feed: 0 for news, 1 for updates.
	 * @return 0 if the items are deleted. -1 otherwise.
	 */
	public final int deleteItems(final int feedType) {
		// Removes every row of the feed table; there is no per-item delete.
		final String sql = "DELETE FROM " + feedTableName(feedType);
		SQLiteStatement stmt = null;
		int errorCode;
		try {
			stmt = this.database.getWritableDatabase().compileStatement(sql);
			stmt.execute();
			errorCode = 0;
		} catch (SQLException e) {
			errorCode = -1;
		} catch (NullPointerException np) {
			errorCode = -1;
		} finally {
			if (stmt != null) {
				stmt.close();
			}
		}
		return errorCode;
	}

}
