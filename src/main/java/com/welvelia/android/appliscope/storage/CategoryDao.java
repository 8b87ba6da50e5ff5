package com.welvelia.android.appliscope.storage;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteStatement;

import com.welvelia.android.appliscope.model.ExtendedInfo;
import com.welvelia.android.appliscope.model.ExtendedInfoImpl;

/**
 * Category data access object.
 */
class CategoryDao {

	/** Tag used to identify our log messages. */
	private static final String tag = CategoryDao.class.getSimpleName();

	/** Database used. */
	private final AppDatabase database;

	/**
	 * Dao constructor.
	 *
	 * @param database
	 *            the database to use.
	 */
	public CategoryDao(final AppDatabase database) {
		this.database = database;
	}

	/**
	 * Reads category information from the current row of database cursor.
	 *
	 * @param cursor
	 *            the cursor on the query result. The requested columns must be : <br>
	 *            "categoryId,catName,catIcon,catAppliCount,catChecked,catText,catIsSelection,catOrder,catBanner"
	 * @return a new ExtendedInfoImpl instance.
	 */
	private static ExtendedInfoImpl readCategory(final Cursor cursor) {
		// Reads columns 0 to 8 by position in the SELECT order. Fields differ from column names:
		// catAppliCount is the rank, catChecked active, catText the source, catIsSelection pinned,
		// catOrder the count and catBanner the label. Longs are narrowed to int, and only 1 reads
		// as true.
		final ExtendedInfoImpl category = new ExtendedInfoImpl();
		int col = 0;
		category.setItemId(cursor.getString(col++));
		category.setItemName(cursor.getString(col++));
		category.setItemVersion(cursor.getString(col++));
		category.setRank((int) cursor.getLong(col++));
		category.setActive(cursor.getLong(col++) == 1);
		category.setItemSource(cursor.getString(col++));
		category.setPinned(cursor.getLong(col++) == 1);
		category.setCount((int) cursor.getLong(col++));
		category.setLabel(cursor.getString(col++));
		return category;
	}

	/**
	 * Inserts a category into database.
	 *
	 * @param info
	 *            category to add into database.
	 * @return 0 if the category is inserted, -1 if an error occurred.
	 */
	public final long insertCategory(final ExtendedInfo info) {
		// Returns 0 or -1, not the row id. A constraint violation returns -1, and unlike AppliDao
		// there is no fallback update.
		long rc;
		long success;
		SQLiteStatement stmt = null;
		try {
			final String sql = "INSERT INTO CATEGORY"
					+ " (categoryId,catName,catIcon,catAppliCount,catChecked,catText,catIsSelection,catOrder,catBanner)"
					+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";
			stmt = this.database.getWritableDatabase().compileStatement(sql);

			stmt.bindString(1, info.getItemId());
			stmt.bindString(2, info.getItemName());
			stmt.bindString(3, info.getItemVersion());
			stmt.bindLong(4, info.getRank());
			stmt.bindLong(5, info.isActive() ? 1 : 0);
			stmt.bindString(6, info.getItemSource());
			// catIsSelection gets 1 or 0 from isPinned, so the selection filters below only ever
			// match 0 or 1 for rows written here.
			stmt.bindLong(7, info.isPinned() ? 1 : 0);
			stmt.bindLong(8, info.getCount());
			stmt.bindString(9, info.getLabel());
			rc = stmt.executeInsert();
			if (rc != -1) {
				success = 0;
			} else {
				success = -1;
			}

		} catch (SQLiteConstraintException e) {
			// the category could not be inserted
			success = -1;
		} catch (NullPointerException npe) {
			// Just return an invalid identifier
			success = -1;
		} finally {
			if (stmt != null) {
				stmt.close();
			}
		}
		return success;
	}

	/**
	 * Gets a category from it's database identifier.
	 *
	 * @param id
	 *            Category identifier to search for.
	 * @return Category information.
	 */
	public final ExtendedInfo getCategory(final String id) {
		ExtendedInfo catto;
		final String sql = "SELECT categoryId,catName,catIcon,catAppliCount,catChecked,catText,catIsSelection,catOrder,catBanner" + " FROM "
				+ "CATEGORY" + " WHERE categoryId=?";
		try {
			Cursor cursor;
			cursor = this.database.getReadableDatabase().rawQuery(sql, new String[] { id });
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					// Only the first matching row is read. The result is null when no row matches
					// or the query fails.
					cursor.moveToPosition(0);
					catto = readCategory(cursor);
					cursor.close();
				} else {
					cursor.close();
					catto = null;
				}
			} else {
				catto = null;
			}
		} catch (SQLException e) {
			// Just return no category
			catto = null;
		}

		return catto;
	}

	/**
	 * Finds and returns categories from database.
	 *
	 * @param selection
	 *            selection type of the categories to search, or -1 for all categories.
	 * @return all categories of the requested type.
	 */
	public final ExtendedInfo[] queryCategories(final int selection) {
		ExtendedInfo[] categories;
		String sql = "SELECT categoryId,catName,catIcon,catAppliCount,catChecked,catText,catIsSelection,catOrder,catBanner" + " FROM "
				+ "CATEGORY";
		// selection is an int, so only a number is added to the query. -1 means no filter, so rows
		// with catIsSelection=-1 cannot be selected on their own.
		if (selection != -1) {
			sql += " WHERE catIsSelection=" + selection;
		}
		// order by category order
		sql += " ORDER BY catOrder ASC";
		try {
			final Cursor cursor = this.database.getReadableDatabase().rawQuery(sql, null);
			if (cursor != null) {
				final int count = cursor.getCount();
				categories = new ExtendedInfoImpl[count];
				for (int icount = 0; icount < count; ++icount) {
					cursor.moveToPosition(icount);
					categories[icount] = readCategory(cursor);
				}
				cursor.close();
			} else {
				categories = new ExtendedInfo[] {};
			}
		} catch (SQLException e) {
			// Just return an empty array
			categories = new ExtendedInfo[] {};
		}

		return categories;
	}

	/**
	 * Deletes categories of a certain type.
	 *
	 * @param type
	 *            selection type of the categories to delete, or -1 for all categories.
	 * @return 0 if the items are deleted. -1 otherwise.
	 */
	public final long deleteCategories(final int type) {
		String sql = "DELETE FROM CATEGORY";
		// Same rule as queryCategories: -1 deletes every category.
		if (type != -1) {
			sql += " WHERE catIsSelection=" + type;
		}
		SQLiteStatement stmt = null;
		try {
			stmt = this.database.getWritableDatabase().compileStatement(sql);
			stmt.execute();
			// The finally block still closes the statement after these returns.
			return 0;
		} catch (NullPointerException np) {
			// no action to do
			return -1;
		} catch (SQLException e) {
			// no action to do
			return -1;
		} finally {
			if (stmt != null) {
				stmt.close();
			}
		}
	}

}
