package com.welvelia.android.appliscope.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.welvelia.android.appliscope.model.AppInfo;
import com.welvelia.android.appliscope.model.Attachment;
import com.welvelia.android.appliscope.model.ExtendedInfo;
import com.welvelia.android.appliscope.model.Score;
import com.welvelia.android.appliscope.model.VersionInfo;
import com.welvelia.android.util.image.AssetLoader;

/**
 * One SQLiteOpenHelper owns the schema for all the stores below. They share its connection, so a
 * transaction opened here covers their writes too.
 */
public final class AppDatabase extends SQLiteOpenHelper {

	private static final String TAG = AppDatabase.class.getSimpleName();
	
	/** Direct reference to owning context. */
	private final Context context;
	
	/** Table access objects. */
	private final CategoryDao categories;
	private final AppliDao apps;
	private final MemberStore members;
	private final TrendingDao appFlags;
	private final FeedDao banners;
	private final TopLikedDao favorites;
	private final TopDownloadedDao histories;
	private final SelectionDao selections;
	private final SearchStore searches;
	private final PromoStore promos;
	
	
	/* ******************************************************************************************* */
	/*                                                                                             */
	/*                                      CONSTRUCTION                                           */
	/*                                                                                             */
	/* ******************************************************************************************* */
	
	/**
	 * Database construction.
	 * @param context local owner context.
	 */
	public AppDatabase(final Context context)
	{
		// Schema version 27. Raising it runs onUpgrade, which drops and recreates every table, so
		// all cached rows are lost on each bump.
		super(context, "SFR_AppliScope.db", null, 27);
		
		this.context = context;
		
		// Each store keeps this helper, not a database handle, and calls getWritableDatabase or
		// getReadableDatabase on every use. Their statements therefore join whatever transaction
		// is open on this connection.
		categories = new CategoryDao(this);
		apps = new AppliDao(this);
		members = new MemberStore(this);
		appFlags = new TrendingDao(this);
		banners = new FeedDao(this);
		favorites = new TopLikedDao(this);
		histories = new TopDownloadedDao(this);
		selections = new SelectionDao(this);
		searches = new SearchStore(this);
		promos = new PromoStore(this);
	}
	
	/**
	 * Insertion/update of a new AppInfo.
	 * @param application object to be saved as an AppInfo.
	 */
	private void saveApp(final AppInfo application)
	{
		// Memberships are replaced, not merged. For a known app the old links are deleted before
		// insertMemberships adds the current set, so a category no longer listed disappears. An
		// SQLException ends only this app; the caller's loop goes on with the next one.
		try {
			if ( this.apps.exists(application) ) {
				// This is the summary update; upsertApp uses updateFull instead.
				this.apps.updateSummary(application);
				this.members.deleteMemberships(application.getItemId());
			} else {
				this.apps.insertSummary(application);
			}
			
			this.members.insertMemberships(application);
		} catch (SQLException ex) {
		}
	}
	
	/**
	 * Loads the non-selection categories the application belongs to.
	 * @param application application to be completed.
	 */
	private void loadCategories(final AppInfo application)
	{
		// The app id is bound as a parameter. Only categories with catIsSelection=0 are returned,
		// ordered by id ascending.
		StringBuilder sql = new StringBuilder().append(
				"SELECT CATEGORY.categoryId, CATEGORY.catName FROM CATEGORY, MEMBER"
					+ " WHERE CATEGORY.categoryId = MEMBER.memberCatId"
					+ " AND MEMBER.memberAppId=?");
		
		sql.append(" AND CATEGORY.catIsSelection=0");
		sql.append(" ORDER BY CATEGORY.categoryId ASC");
		
		Cursor cursor = this.getReadableDatabase().rawQuery(sql.toString(),
				new String[] { String.valueOf(application.getItemId()) });
		if ( cursor != null ) {
			int nbRows = cursor.getCount();
			// With no matching rows the application keeps the arrays it already had; they are not
			// reset to empty.
			if ( nbRows != 0 ) {
				String[] memberIds = new String[nbRows];
				String[] memberNames = new String[nbRows];
				for (int row = 0; row < nbRows; ++row) {
					cursor.moveToPosition(row);
					memberIds[row] = cursor.getString(0);
					memberNames[row] = cursor.getString(1);
				}
				// Element i of both arrays comes from the same cursor row.
				application.setPermissions(memberIds);
				application.setScreenshots(memberNames);
			}
			cursor.close();
		}
	}
	
	/**
	 * Fetch one application along with its categories.
	 * @param appId application identifier.
	 * @return the application, or null if not found.
	 */
	public AppInfo getApp(final String appId)
	{
		AppInfo selected = null;
		
		selected = this.apps.getAppli(appId);
		if ( selected != null ) {
			this.loadCategories(selected);
		}
		
		return selected;
	}
		
	/**
	 * Start a database transaction.
	 */
	public void beginTransaction()
	{
		// The transaction stays open on the shared connection until endTransaction or close is
		// called.
		SQLiteDatabase database2 = this.getWritableDatabase();
		database2.beginTransaction();
	}
	
	/**
	 * Insertion/update of an application with all its details.
	 * @param application object to be saved as an AppInfo.
	 */
	public void upsertApp(final AppInfo application)
	{
		try {
			if ( this.apps.exists(application) ) {
				this.apps.updateFull(application);
				this.members.deleteMemberships(application.getItemId());
			} else {
				this.apps.insert(application);
			}
			
			this.members.insertMemberships(application);
		} catch (SQLException ex) {
		}
	}
	
	/**
	 * Insert a promotion record.
	 * @param promo promotion to be saved.
	 */
	public void savePromo(final Score promo)
	{
		this.promos.insertPromo(promo);
	}
	
	/**
	 * Insert a banner record default home screen. 
	 * @param banner feature information.
	 */
	public void saveBanner(final Attachment banner)
	{
		this.banners.insertItem(banner, 0);
	}
	
	public void saveApps(final AppInfo [] apps)
	{
		// Start transaction
		SQLiteDatabase __db = this.getWritableDatabase();
		// One transaction wraps the whole batch. endTransaction always marks it successful, so
		// every row saveApp managed to write is committed, even when other apps failed inside
		// saveApp.
		__db.beginTransaction();
		
		// Transaction body
		for (AppInfo next : apps) {
			this.saveApp(next);
		}
		
		// End transaction
		this.endTransaction();
	}
	
	/**
	 * Collection insertion method.
	 * @param applis list of applications to be inserted.
	 * @param categoryId category code associated to that list.
	 */
	public void saveSelectionApps(final AppInfo [] applis, final String categoryId)
	{
		// Start transaction
		SQLiteDatabase __db = this.getWritableDatabase();
		__db.beginTransaction();
		
		// Transaction body
		for (AppInfo appli : applis) {
			this.saveApp(appli);
			// The app row and its memberships are written before the selection link, all in the
			// same transaction.
			this.selections.insertSelection(appli.getItemId(), categoryId);
		}
		
		// End transaction
		this.endTransaction();
	}
	
	/**
	 * Collection insertion method.
	 * @param categories list of categories to be inserted.
	 */
	public void saveCategories(final ExtendedInfo [] categories)
	{
		// Start transaction
		SQLiteDatabase __db = this.getWritableDatabase();
		__db.beginTransaction();
		
		// Transaction body
		for (ExtendedInfo category : categories) {			
			this.categories.insertCategory(category);
		}
		
		// End transaction
		this.endTransaction();
	}
	
	/**
	 * Collection insertion method.
	 * @param suggestions list of search suggestions.
	 */
	public void saveSearchSuggestions(final VersionInfo [] suggestions)
	{
		// Start transaction
		SQLiteDatabase __db = this.getWritableDatabase();
		__db.beginTransaction();
		
		// Transaction body
		for (VersionInfo suggestion : suggestions) {			
			this.searches.insertSuggestion(suggestion);
		}
		
		// End transaction
		this.endTransaction();
	}
	
	/**
	 * Query applications, newest first, optionally restricted to a category.
	 * @param categoryId category code, or null for every application.
	 * @param offset row offset.
	 * @param limit maximum number of rows; ignored when negative and offset is 0.
	 * @return application array.
	 */
	public AppInfo [] queryApps(final String categoryId, int offset, int limit)
	{
		StringBuilder sql = new StringBuilder().append(
				"SELECT APPLI.appId,APPLI.name,APPLI.icon,APPLI.date,APPLI.free,APPLI.teaser,APPLI.downloadUrl,APPLI.rate,APPLI.rateNumber,APPLI.editor"
				+ " FROM APPLI");
		
		if ( categoryId != null ) {
			// The category filter is an implicit join with MEMBER. The id is concatenated into the
			// SQL, so it is quoted with sqlEscapeString.
			sql.append(
					"," + MemberStore.TABLENAME + " WHERE "
						+ MemberStore.TABLENAME + '.' + MemberStore.COL_CATID + '=' + DatabaseUtils.sqlEscapeString(categoryId)
						+ " AND APPLI.appId"
								+ '=' + MemberStore.TABLENAME + '.' + MemberStore.COL_APPID);
		}
		
		sql.append(" ORDER BY APPLI.date DESC");

		// Offset 0 and limit 10 give "LIMIT 10". Offset 40 and limit 20 give "LIMIT 40, 20", which
		// skips 40 rows and returns up to 20. A negative limit with offset 0 adds no LIMIT clause.
		// With a nonzero offset a negative limit is passed on, and SQLite reads it as no upper
		// bound.
		if ( offset == 0 ) {
			if ( limit >= 0 ) {
				sql.append(" LIMIT " + limit);
			}
		} else {
			sql.append(" LIMIT " + offset + ", " + limit);
		}
		
		return this.apps.queryAppli(sql.toString());
	}
	
	/**
	 * Query trending applications, newest first, along with their categories.
	 * @param freeOnly restrict to free applications.
	 * @param offset row offset.
	 * @param limit maximum number of rows; ignored when negative and offset is 0.
	 * @return application array.
	 */
	public AppInfo [] queryTrendingApps(boolean freeOnly, int offset, int limit)
	{
		// DISTINCT folds repeated TRENDING rows for the same app into one result.
		StringBuilder sql = new StringBuilder().append(
				"SELECT DISTINCT APPLI.appId,APPLI.name,APPLI.icon,APPLI.date,APPLI.free,APPLI.teaser,APPLI.downloadUrl,APPLI.rate,APPLI.rateNumber,APPLI.editor"
				+ " FROM TRENDING,APPLI WHERE APPLI.appId=TRENDING.appid");
		
		if ( freeOnly )  {
			sql.append(" AND APPLI.free=1");
		}
		sql.append(" ORDER BY APPLI.date DESC");
		
		if ( offset == 0 ) {
			if ( limit >= 0 ) {
				sql.append(" LIMIT " + limit);
			}
		} else {
			sql.append(" LIMIT " + offset + ", " + limit);
		}
		
		AppInfo [] selected = this.apps.queryAppli(sql.toString());
		// This runs one extra category query per returned application.
		for (AppInfo application : selected) {
			this.loadCategories(application);
		}
		return selected;
	}
	
	/**
	 * Query promotions, 20 at a time.
	 * @param offset row offset.
	 * @param freeOnly restrict to free promotions.
	 * @return promotion array.
	 */
	public Score [] getPromos(int offset, boolean freeOnly)
	{
		return this.promos.queryPromos(offset, freeOnly);
	}
	
	/**
	 * Fetch one category.
	 * @param categoryId category code.
	 * @return a category object.
	 */
	public ExtendedInfo getCategory(final String categoryId)
	{
		return this.categories.getCategory(categoryId);
	}
	
	/**
	 * Marks the current transaction as successful and ends it.
	 */
	public void endTransaction()
	{
		// Success is always set before ending, so there is no rollback path here. Without an open
		// transaction, setTransactionSuccessful throws IllegalStateException.
		SQLiteDatabase database = this.getWritableDatabase();
		database.setTransactionSuccessful();
		database.endTransaction();
	}
	
	/**
	 * Updates the personal rating of an application.
	 * @param application application to be updated.
	 */
	public void saveUserRating(final AppInfo application)
	{
		this.apps.updateRatePerso(application);
	}
	
	/**
	 * Insert a banner record of the secondary kind.
	 * @param banner feature information.
	 */
	public void saveOtherBanner(final Attachment banner)
	{
		this.banners.insertItem(banner, 1);
	}
	
	/**
	 * Collection insertion method for trending applications.
	 * @param applis list of applications to be inserted.
	 */
	public void saveAppsWithImages(final AppInfo [] applis)
	{
		// Start transaction
		SQLiteDatabase __db = this.getWritableDatabase();
		__db.beginTransaction();
		
		// Transaction body
		for (AppInfo appli : applis) {
			this.saveApp(appli);
			this.appFlags.insertTrending(appli.getItemId());
		}
		
		// End transaction
		this.endTransaction();
	}
	
	/**
	 * Removes every cached image that is not an icon.
	 */
	public void deleteUnusedImages()
	{
		SQLiteStatement statement = null;
		
		try {
			// Uses ImageStore's statement text, so only rows with isIcon=0 are removed.
			statement = getWritableDatabase().compileStatement(
					ImageStore.SQL_DELETE_UNUSED);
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
	 * Collection insertion method.
	 * @param applis list of applications to be inserted.
	 */
	public void saveHistoryApps(final AppInfo [] applis)
	{
		// Start transaction
		SQLiteDatabase __db = this.getWritableDatabase();
		__db.beginTransaction();
		
		// Transaction body
		for (AppInfo appli : applis) {
			this.saveApp(appli);
			this.histories.insertTopDownloaded(appli.getItemId());
		}
		
		// End transaction
		this.endTransaction();
	}
	
	/**
	 * Fetch the applications of a selection.
	 * @param selectionCode selection category code.
	 * @return application array, or null if the selection has none.
	 */
	public AppInfo [] getSelectionApps(final String selectionCode)
	{
		AppInfo [] apps = null;
		
		// A null from the store yields null here, not an empty array. An element is null when
		// getAppli finds no row for that id.
		String [] appIds = this.selections.getAppIdsByCategory(selectionCode);
		if ( appIds != null ) {
			apps = new AppInfo[appIds.length];
			for (int i = 0; i < appIds.length; ++i) {
				apps[i] = this.apps.getAppli(appIds[i]);
			}
		}
		
		return apps; 
	}
	
	/**
	 * Ends any pending transaction and closes the database.
	 */
	@Override
	public void close()
	{
		// A transaction still pending here ends without setTransactionSuccessful, so its changes
		// are rolled back.
		SQLiteDatabase database = this.getWritableDatabase();
		if ( database.isOpen() ) {
			if ( database.inTransaction() ) {
				database.endTransaction();
			}
			if ( !database.isDbLockedByCurrentThread() ) {
			}
			database.close();
		}
		
		super.close();
	}

	/**
	 * Clears the trending list.
	 */
	public void clearImages()
	{
		this.appFlags.clearTrending();
	}

	/**
	 * Collection insertion method.
	 * @param applis list of applications to be inserted.
	 */
	public void saveFavoriteApps(final AppInfo [] applis)
	{
		// Start transaction
		SQLiteDatabase __db = this.getWritableDatabase();
		__db.beginTransaction();
		
		// Transaction body
		for (AppInfo appli : applis) {
			this.saveApp(appli);
			this.favorites.insertTopLiked(appli.getItemId());
		}
		
		// End transaction
		this.endTransaction();
	}
	
	/**
	 * Retrieve the list of main ordered categories.
	 * @return array of sorted categories.
	 */
	public ExtendedInfo [] getMainCategories()
	{		
		return this.categories.queryCategories(0);
	}
	
	/**
	 * Retrieve the list of secondary sorted categories.
	 * @return array of sorted categories.
	 */
	public ExtendedInfo [] getSecondaryCategories()
	{		
		return this.categories.queryCategories(1);
	}

	
	/* ******************************************************************************************* */
	/*                                                                                             */
	/*                                           UTILITIES                                         */
	/*                                                                                             */
	/* ******************************************************************************************* */
	
	@Override
	protected void finalize() throws Throwable
	{
		this.close();
	}
	
	public long clearMainCategories()
	{
		return this.categories.deleteCategories(0);
	}
	
	@Override
	public SQLiteDatabase getReadableDatabase()
	{
		return super.getReadableDatabase();
	}
	
	@Override
	public SQLiteDatabase getWritableDatabase()
	{
		return super.getWritableDatabase();
	}
	
	public long clearSecondaryCategories()
	{
		return this.categories.deleteCategories(1);
	}
	
	/**
	 * Search suggestions.
	 */
	public VersionInfo [] getSearchSuggestions()
	{
		return this.searches.querySuggestions();
	}
	
	/**
	 * Search suggestions removal.
	 */
	public void clearSearchSuggestions()
	{
		this.searches.clearSuggestions();
	}
	
	/**
	 * History removal.
	 */
	public void clearHistory()
	{
		this.histories.clearTopDownloaded();
	}
	
	/**
	 * Fetch the history applications.
	 * @param quantity number of identifiers requested from the history.
	 * @return application array.
	 */
	public AppInfo [] getHistoryApps(final int quantity)
	{
		// Result order follows the id order from the history store. An element is null when an id
		// has no APPLI row.
		final String [] appIds = this.histories.getTopDownloadedAppIds(quantity);
		AppInfo [] apps = new AppInfo[appIds.length];
		for (int pos = 0; pos < appIds.length; ++pos) {
			apps[pos] = this.apps.getAppli(appIds[pos]);
		}
		
		return apps; 
	}
	
	/**
	 * Fetch the favorite applications.
	 * @return application array, or null if there are none.
	 */
	public AppInfo [] getFavoriteApps()
	{
		AppInfo [] apps = null;
		
		final String [] appIds = this.favorites.getTopLikedAppIds();
		if ( appIds != null ) {
			apps = new AppInfo[appIds.length];
			for (int pos = 0; pos < appIds.length; ++pos) {
				apps[pos] = this.apps.getAppli(appIds[pos]);
			}
		}
		
		return apps; 
	}
	
	/**
	 * Favorites removal.
	 */
	public void clearFavorites()
	{
		this.favorites.clearTopLiked();
	}
	
	/**
	 * Search banner list.
	 * @return an array of banners.
	 */
	public Attachment [] getFeaturedBanners()
	{
		// Kind 0 is what saveBanner writes and kind 1 what saveOtherBanner writes. The clear methods
		// use the same codes.
		return this.banners.queryItems(0);
	}
	
	/**
	 * Search banner list for non featured banners.
	 * @return an array of banners.
	 */
	public Attachment [] getOtherBanners()
	{
		return this.banners.queryItems(1);
	}
	
	/**
	 * Banner removal.
	 */
	public void clearFeaturedBanners()
	{
		this.banners.deleteItems(0);
	}
	
	/**
	 * Non-featured banner removal.
	 */
	public void clearOtherBanners()
	{
		this.banners.deleteItems(1);
	}

	public void clearPromos()
	{
		this.promos.clearPromos();
		
	}

	/**
	 * Creates the schema from the bundled script.
	 */
	public void onCreate(SQLiteDatabase db)
	{
		try {
			// Any exception from the script is caught. The helper still records the new version,
			// so a failing script leaves tables missing until the next version bump.
			AssetLoader.executeSqlScript(this.context, db, "db/schema.sql");
		} catch (Exception ex) {
		}
	}

	
	public void onOpen(SQLiteDatabase db)
	{
	}

	/**
	 * Drops every table and recreates the schema.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// oldVersion and newVersion are ignored, and every upgrade drops all data. Unlike
		// onCreate, a failure in the drop script propagates.
		AssetLoader.executeSqlScript(this.context, db, "db/drop.sql");
		this.onCreate(db);
	}
}
