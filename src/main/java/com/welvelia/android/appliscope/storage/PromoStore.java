/*
 * Stores promotion Score records in the PROMOAPP table and reads them back in pages of 20.
 * insertPromo binds columns in the same order that queryPromos reads them, so each getter's value
 * returns through the matching setter. clearPromos empties the table. AppDatabase forwards
 * savePromo, getPromos and clearPromos straight to these methods.
 */
package com.welvelia.android.appliscope.storage;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteStatement;

import com.welvelia.android.appliscope.model.Score;

class PromoStore {

	private static final String TAG = PromoStore.class.getSimpleName();
	
	public static final String TABLENAME = "PROMOAPP";

	public static final String COL_APPID = "appId";
	public static final String COL_NAME = "name";
	public static final String COL_PRICE = "price";
	public static final String COL_OLDPRICE = "priceOld";
	public static final String COL_CATEGORY = "category";
	public static final String COL_DESCRIPTION = "description";
	public static final String COL_RATE = "rate";
	public static final String COL_DATE = "date";
	public static final String COL_URL = "url";
	public static final String COL_ICON = "icon";
		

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
	public PromoStore(final AppDatabase database)
	{
		this.database = database;
	}

	/**
	 * Deletes every promotion row. Failures are swallowed and nothing is returned, so callers
	 * cannot detect them.
	 */
	public void clearPromos()
	{
		SQLiteStatement statement = null;
		try {
			statement = this.database.getWritableDatabase().compileStatement(
					"DELETE FROM PROMOAPP");
			statement.execute();
		} catch (NullPointerException ex) {
		} catch (SQLException sqe) {
		} finally {
			if ( statement != null ) {
				statement.close();
			}
		}
	}

	/**
	 * @param score promotion to be inserted.
	 */
	public void insertPromo(final Score score)
	{
		SQLiteStatement statement = null;
		try {
			statement = this.database.getWritableDatabase()
					.compileStatement("INSERT INTO PROMOAPP (" + COL_APPID
							+ "," + COL_NAME
							+ ", " + COL_PRICE
							+ ", " + COL_OLDPRICE
							+ ", " + COL_CATEGORY
							+ ", " + COL_RATE
							+ ", " + COL_DESCRIPTION
							+ ", " + COL_DATE
							+ ", " + COL_URL
							+ ", " + COL_ICON
							+ ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
			// Bind positions follow the column list above, not the field declaration order: 6 is
			// rate and 7 is description; the date column takes the url and the url column the date.
			// queryPromos reads the columns back in the same order.
			statement.bindString(1, score.getItemId());
			statement.bindString(2, score.getItemName());
			statement.bindDouble(3, score.getPrice());
			statement.bindDouble(4, score.getOldPrice());
			statement.bindString(5, score.getCategory());
			statement.bindString(6, score.getRating());
			statement.bindString(7, score.getItemSource());
			statement.bindString(8, score.getUrl());
			statement.bindString(9, score.getDate());
			statement.bindString(10, score.getItemVersion());
			// The new row id is ignored, so the caller gets no success indication.
			statement.executeInsert();
		} catch (SQLiteConstraintException sqe) {
			if (sqe.getMessage().endsWith("is not unique (code 19)")) {
			}
		} catch (NullPointerException ne) {
		} finally {
			if ( statement != null ) {
				statement.close();
			}
		}
	}

	/**
	 * Query promotions, 20 at a time.
	 * @param offset row offset.
	 * @param freeOnly restrict to free promotions.
	 * @return promotion array, empty on failure.
	 */
	public Score [] queryPromos(int offset, boolean freeOnly)
	{
		// Stays empty if no cursor is returned.
		Score [] promos = {};

		StringBuilder sql = new StringBuilder().append("SELECT "
				+ COL_APPID
				+ "," + COL_NAME
				+ ", " + COL_PRICE
				+ ", " + COL_OLDPRICE
				+ ", " + COL_CATEGORY
				+ ", " + COL_RATE
				+ ", " + COL_DESCRIPTION
				+ ", " + COL_DATE
				+ ", " + COL_URL
				+ ", " + COL_ICON
				+ " FROM " + TABLENAME);

		if ( freeOnly ) {
			// The price column holds getPrice, so free means a price of 0.
			sql.append(" WHERE price=0");
		}

		// Paging uses a fixed page size of 20. Offset 0 gives "LIMIT 20", and offset 40 gives
		// "LIMIT 40, 20", which is rows 41 to 60. There is no ORDER BY, so page contents follow
		// whatever row order SQLite returns.
		if ( offset == 0 ) {
			sql.append(" LIMIT 20");
		} else {
			sql.append(" LIMIT " + offset + ", 20");
		}

		try {
			Cursor cursor = this.database.getReadableDatabase()
					.rawQuery(sql.toString(), null);
			if ( cursor != null ) {
				int nbRows = cursor.getCount();
				promos = new Score[nbRows];
				int colPos = 0;
				for (int row = 0; row < nbRows; ++row) {
					colPos = 0;
					cursor.moveToPosition(row);
					Score score = new Score();
					// colPos walks the SELECT column list, which matches the insert order. Prices
					// bound as double are read back with getFloat.
					score.setItemId(cursor.getString(colPos++));					
					score.setItemName(cursor.getString(colPos++));
					score.setPrice(cursor.getFloat(colPos++));
					score.setOldPrice(cursor.getFloat(colPos++));
					score.setCategory(cursor.getString(colPos++));
					score.setRating(cursor.getString(colPos++));
					score.setItemSource(cursor.getString(colPos++));
					score.setUrl(cursor.getString(colPos++));
					score.setDate(cursor.getString(colPos++));
					score.setItemVersion(cursor.getString(colPos++));
					promos[row] = score;
				}
				cursor.close();
			}
		} catch (SQLException ex) {
			// A failed query yields an empty array, never null.
			promos = new Score[0];
		}

		return promos;
	}

}
