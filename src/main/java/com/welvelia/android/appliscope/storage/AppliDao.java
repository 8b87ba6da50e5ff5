package com.welvelia.android.appliscope.storage;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteStatement;

import com.welvelia.android.appliscope.model.AppDetails;
import com.welvelia.android.appliscope.model.AppInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

/**
 * Application data access object.
 */
class AppliDao {

	/** Tag used to identify our log messages. */
	private static final String tag = AppliDao.class.getSimpleName();

	/** Database used. */
	private final AppDatabase database;

	/**
	 * Dao constructor.
	 *
	 * @param database
	 *            the database to use.
	 */
	public AppliDao(final AppDatabase database) {
		this.database = database;
	}

	/**
	 * Binds statement parameters of type & icon.
	 *
	 * @param icount
	 *            index of the next parameter to bind.
	 * @param stmt
	 *            statement in which we bind parameters.
	 * @param type
	 *            the application business information.
	 * @return the index of the next parameter to bind.
	 */
	private static int bindAppli(int icount, final SQLiteStatement stmt, final AppInfo type) {
		// Binds name, version, date, featured and the five optional strings in that order, one
		// slot each. Starting at 2, right after appId, it fills slots 2 to 10 and returns 11.
		int count = icount;
		// A null name or version is not bound, but its slot is still counted so later values keep
		// their positions. An unbound slot of a newly compiled statement stays NULL.
		if (type.getItemName() == null) {
			count++;
		} else {
			stmt.bindString(count++, type.getItemName());
		}

		if (type.getItemVersion() == null) {
			count++;
		} else {
			stmt.bindString(count++, type.getItemVersion());
		}

		stmt.bindLong(count++, type.getDate());
		// Stored as 1 or 0; readers treat only 1 as featured.
		stmt.bindLong(count++, type.isFeatured() ? 1 : 0);

		// optional parameters
		if (type.getIconUrl() != null) {
			stmt.bindString(count++, type.getIconUrl());
		} else {
			stmt.bindNull(count++);
		}
		if (type.getUrl() != null) {
			stmt.bindString(count++, type.getUrl());
		} else {
			stmt.bindNull(count++);
		}
		if (type.getPrice() != null) {
			stmt.bindString(count++, type.getPrice());
		} else {
			stmt.bindNull(count++);
		}
		if (type.getReleaseNote() != null) {
			stmt.bindString(count++, type.getReleaseNote());
		} else {
			stmt.bindNull(count++);
		}
		if (type.getTitle() != null) {
			stmt.bindString(count++, type.getTitle());
		} else {
			stmt.bindNull(count++);
		}
		return count;
	}

	/**
	 * Reads application icon and business information from the current row of database cursor.
	 *
	 * @param cursor
	 *            the cursor on the query result. The requested columns must be : <br>
	 *            "appId,name,icon,date,free,teaser,downloadUrl,rate,rateNumber,editor"
	 * @return a new AppDetails instance.
	 */
	private static AppInfo readAppli(final Cursor cursor) {
		// Reads columns 0 to 9 by position, not by name: appId first, then the order bindAppli
		// writes. Any query feeding this must select its columns in that order.
		final AppDetails app = new AppDetails();
		int col = 0;
		app.setItemId(cursor.getString(col++));
		app.setItemName(cursor.getString(col++));
		app.setItemVersion(cursor.getString(col++));
		app.setDate(cursor.getLong(col++));
		app.setFeatured(cursor.getLong(col++) == 1);
		app.setIconUrl(cursor.getString(col++));
		app.setUrl(cursor.getString(col++));
		app.setPrice(cursor.getString(col++));
		app.setReleaseNote(cursor.getString(col++));
		app.setTitle(cursor.getString(col++));

		return app;
	}

	/**
	 * Deserializes a byte array to a new object.
	 *
	 * @param bytes
	 *            byte array from serialize function.
	 * @return new object.
	 */
	private static Object deserialize(final byte[] bytes) {
		// Returns null when the bytes cannot be read back or name an unknown class. Callers only
		// pass non-null blobs.
		Object obj;
		try {
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
			obj = ois.readObject();
			ois.close();
		} catch (ClassNotFoundException e) {
			obj = null;
		} catch (IOException e) {
			obj = null;
		}
		return obj;
	}

	/**
	 * Serializes an object into a byte array.
	 *
	 * @param obj
	 *            object to serialize.
	 * @return the serialized object.
	 */
	private static byte[] serialize(final Object obj) {
		// Returns null if writing fails.
		byte[] serialized = null;
		try {
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();
			final ObjectOutput out = new ObjectOutputStream(baos);
			out.writeObject(obj);
			// Closing flushes the object stream's buffered data into baos, so the bytes must be
			// taken after this call.
			out.close();
			serialized = baos.toByteArray();
		} catch (IOException e) {
			serialized = null;
		}
		return serialized;
	}

	/**
	 * Binds statement parameters of type & icon & details.
	 *
	 * @param icount
	 *            index of the next parameter to bind.
	 * @param stmt
	 *            statement in which we bind parameters.
	 * @param type
	 *            the application full information.
	 * @return the index of the next parameter to bind.
	 */
	private static int bindAppliExtras(final int icount, final SQLiteStatement stmt, final AppInfo type) {
		// Binds the 19 values that follow appId. From 2 (insert) it fills slots 2 to 20 and
		// returns 21; from 1 (updateFull) it fills 1 to 19 and returns 20, the WHERE slot.
		int count = bindAppli(icount, stmt, type);

		// details part 1
		stmt.bindString(count++, type.getDeveloper());
		stmt.bindString(count++, type.getCategory());
		stmt.bindString(count++, type.getItemSource());
		stmt.bindString(count++, type.getPackageName());
		// details part 2 (nullable byte arrays)

		if (type.getCategories() == null) {
			count++;
		} else {

			stmt.bindBlob(count++, serialize(type.getCategories()));
		}
		if (type.getTags() == null) {
			count++;
		} else {
			stmt.bindBlob(count++, serialize(type.getTags()));
		}
		if (type.getReviews() == null) {
			count++;
		} else {
			stmt.bindBlob(count++, serialize(type.getReviews()));
		}
		if (type.getLanguages() == null) {
			count++;
		} else {
			stmt.bindBlob(count++, serialize(type.getLanguages()));
		}
		// details part 3
		stmt.bindString(count++, type.getSubtitle());
		stmt.bindLong(count++, type.getDownloadCount());

		return count;
	}

	/**
	 * Retrieves application icon & business information from database.
	 *
	 * @param appId
	 *            application identifier to search for.
	 * @return application information (may be null if it's not in database).
	 */
	public final AppInfo getAppli(final String appId) {
		// Columns 0 to 9 must keep readAppli's order. Columns 10 to 19 are read below by fixed
		// index, so reordering this list shifts every field.
		final String sql = "SELECT appId,name,icon,date,free,teaser,downloadUrl,rate,rateNumber,editor,author,statUrl,text,url,"
				+ "videoThumbUrls,videoUrls,photoLowUrls,photoHighUrls,ratePerso,lastWSFullUpdate"
				+ " FROM APPLI  WHERE appId=?";
		AppInfo app = null;
		Cursor cursor = database.getReadableDatabase().rawQuery(sql, new String[] { appId });
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				// Only the first row is read.
				cursor.moveToPosition(0);
				String data;
				byte[] dataBlob;
				app = readAppli(cursor);
				// read application's extra business information
				data = cursor.getString(10);
				((AppDetails) app).setDeveloper(data == null ? "" : data);
				data = cursor.getString(11);
				((AppDetails) app).setCategory(data == null ? "" : data);
				data = cursor.getString(12);
				((AppDetails) app).setItemSource(data == null ? "" : data);
				data = cursor.getString(13);
				((AppDetails) app).setPackageName(data == null ? "" : data);
				// read application's extra serialized information
				dataBlob = cursor.getBlob(14);
				if (dataBlob != null) {
					((AppDetails) app).setCategories((String[]) deserialize(dataBlob));
				}
				dataBlob = cursor.getBlob(15);
				if (dataBlob != null) {
					((AppDetails) app).setTags((String[]) deserialize(dataBlob));
				}
				dataBlob = cursor.getBlob(16);
				if (dataBlob != null) {
					((AppDetails) app).setReviews((String[]) deserialize(dataBlob));
				}
				dataBlob = cursor.getBlob(17);
				if (dataBlob != null) {
					((AppDetails) app).setLanguages((String[]) deserialize(dataBlob));
				}
				// Column 18 (ratePerso) holds the subtitle, as written by bindAppliExtras and
				// updateRatePerso.
				data = cursor.getString(18);
				((AppDetails) app).setSubtitle(data == null ? "" : data);
				((AppDetails) app).setDownloadCount(cursor.getLong(19));

				// cleanup
				cursor.close();
			} else {
				cursor.close();
			}
		}
		return app;
	}

	/**
	 * Checks application was loaded into database ever.
	 *
	 * @param type
	 *            the application to search for.
	 * @return true if the application is loaded into database. Otherwise return false.
	 */
	public final boolean exists(final AppInfo type) {
		// Runs the full row query, blob deserialization included, only to test presence.
		return this.getAppli(type.getItemId()) != null;
	}

	/**
	 * Inserts an application detail sheet.
	 *
	 * @param type
	 *            application details to save in database.
	 * @throws SQLException
	 *             error executing the query.
	 */
	public final void insert(final AppInfo type) throws SQLException {
		SQLiteStatement stmt = null;
		try {
			final String sql = "INSERT INTO APPLI"
					+ " (appId,name,icon,date,free,teaser,downloadUrl,rate,rateNumber,"
					+ "editor,author,statUrl,text,url,videoThumbUrls,videoUrls,photoLowUrls,photoHighUrls,ratePerso,lastWSFullUpdate)"
					+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
			stmt = this.database.getWritableDatabase().compileStatement(sql);
			// appId takes slot 1; bindAppliExtras fills slots 2 to 20.
			int icount = 1;
			// bind the parameters
			stmt.bindString(icount++, type.getItemId());
			icount = bindAppliExtras(icount, stmt, type);
			stmt.executeInsert();

		} catch (SQLiteConstraintException e) {
			// A duplicate appId turns the insert into updateFull, so this method acts as
			// insert-or-update. This message suffix or an already stored row counts as a duplicate;
			// any other constraint error is rethrown.
			if (e.getMessage().endsWith("is not unique (code 19)") || this.exists(type)) {
				// the application is already stored: update it instead
				this.updateFull(type);
			} else {
				throw e;
			}
		} catch (NullPointerException e) {
			// a missing value aborts the insertion
		} finally {
			if (stmt != null) {
				stmt.close();
			}
		}
	}

	/**
	 * Retrieves a list of applications with their icon.
	 *
	 * @param sql
	 *            SQL query to execute
	 * @return applications and their icons.
	 */
	final AppInfo[] queryAppli(final String sql) {
		// The sql must select the ten columns readAppli expects, in its order. Returns one entry
		// per row, or an empty array when the cursor is null or the query fails.
		AppInfo[] applications;
		try {
			final Cursor cursor = this.database.getReadableDatabase().rawQuery(sql, null);
			if (cursor != null) {
				final int count = cursor.getCount();
				applications = new AppInfo[count];
				for (int icount = 0; icount < count; ++icount) {
					cursor.moveToPosition(icount);
					applications[icount] = readAppli(cursor);
				}
				cursor.close();
			} else {
				applications = new AppInfo[] {};
			}
		} catch (SQLException e) {
			// Just return an empty array
			applications = new AppInfo[] {};
		}

		return applications;
	}

	/**
	 * Inserts application minimal information (icon and business details).
	 *
	 * @param type
	 *            application minimal information to save into database.
	 */
	public final void insertSummary(final AppInfo type) {
		SQLiteStatement stmt = null;
		try {
			final String sql = "INSERT INTO APPLI"
					+ " (appId,name,icon,date,free,teaser,downloadUrl,rate,rateNumber,editor)" + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
			stmt = this.database.getWritableDatabase().compileStatement(sql);
			// appId takes slot 1; bindAppli fills slots 2 to 10, matching the ten placeholders.
			int icount = 1;
			stmt.bindString(icount++, type.getItemId());
			icount = bindAppli(icount, stmt, type);
			stmt.executeInsert();

		} catch (SQLiteConstraintException e) {
			// On a duplicate, updateSummary rewrites only the summary columns and keeps any detail
			// columns already stored.
			if (e.getMessage().endsWith("is not unique (code 19)") || this.exists(type)) {
				// the application is already stored: update it instead
				this.updateSummary(type);
			} else {
				throw e;
			}
		} catch (NullPointerException np) {
			// a missing value aborts the insertion
		} finally {
			if (stmt != null) {
				stmt.close();
			}
		}
	}

	/**
	 * Updates a full application detail sheet.
	 *
	 * @param type
	 *            application details.
	 */
	public final void updateFull(final AppInfo type) {
		SQLiteStatement stmt = null;
		try {
			final String sql = "UPDATE APPLI SET " + "name=?, icon=?, date=?, free=?, teaser=?, downloadUrl=?,"
					+ " rate=?, rateNumber=?, editor=?, author=?, statUrl=?, text=?, url=?, videoThumbUrls=?, videoUrls=?, photoLowUrls=?, photoHighUrls=?,"
					+ " ratePerso=?, lastWSFullUpdate=?" + " WHERE appId=?";
			stmt = this.database.getWritableDatabase().compileStatement(sql);
			// last parameter is the itemId
			int icount = bindAppliExtras(1, stmt, type);
			stmt.bindString(icount++, type.getItemId());
			stmt.execute();

		} catch (NullPointerException e) {
			// a missing value aborts the update
		} finally {
			if (stmt != null) {
				stmt.close();
			}
		}
	}

	/**
	 * Updates an application business details.
	 *
	 * @param type
	 *            application business details.
	 */
	public final void updateSummary(final AppInfo type) {
		SQLiteStatement stmt = null;
		try {
			final String sql = "UPDATE APPLI SET name=?,icon=?,date=?,free=?,teaser=?,downloadUrl=?,rate=?,rateNumber=?,editor=?"
					+ " WHERE appId=?";
			stmt = this.database.getWritableDatabase().compileStatement(sql);
			// each value has a fixed position; last parameter is the itemId
			stmt.bindString(1, type.getItemName());
			// Slot numbers follow the order bindAppli would assign from 1. A null value is left
			// unbound, so its column is set to NULL.
			if (type.getItemVersion() != null) {
				stmt.bindString(2, type.getItemVersion());
			}
			stmt.bindLong(3, type.getDate());
			stmt.bindLong(4, type.isFeatured() ? 1 : 0);
			// optional values
			if (type.getIconUrl() != null) {
				stmt.bindString(5, type.getIconUrl());
			}
			if (type.getUrl() != null) {
				stmt.bindString(6, type.getUrl());
			}
			if (type.getPrice() != null) {
				stmt.bindString(7, type.getPrice());
			}
			if (type.getReleaseNote() != null) {
				stmt.bindString(8, type.getReleaseNote());
			}
			if (type.getTitle() != null) {
				stmt.bindString(9, type.getTitle());
			}
			stmt.bindString(10, type.getItemId());
			stmt.execute();

		} catch (NullPointerException e) {
			// a missing value aborts the update
		} finally {
			if (stmt != null) {
				stmt.close();
			}
		}
	}

	/**
	 * Updates an application personalized rate.
	 *
	 * @param type
	 *            application personalized rate.
	 */
	public final void updateRatePerso(final AppInfo type) {
		SQLiteStatement stmt = null;
		try {
			// ratePerso receives the subtitle, the same mapping bindAppliExtras uses. Any
			// SQLException is swallowed and the row keeps its previous value.
			final String sql = "UPDATE APPLI SET ratePerso=? WHERE appId=?";
			stmt = this.database.getWritableDatabase().compileStatement(sql);
			// last parameter is the itemId
			stmt.bindString(1, type.getSubtitle());
			stmt.bindString(2, type.getItemId());
			stmt.execute();

		} catch (SQLException e) {
			// the rate is simply not updated
		} finally {
			if (stmt != null) {
				stmt.close();
			}
		}
	}
}
