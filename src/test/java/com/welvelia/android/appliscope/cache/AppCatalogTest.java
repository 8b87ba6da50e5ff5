package com.welvelia.android.appliscope.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welvelia.android.appliscope.R;
import com.welvelia.android.appliscope.SFRAppliScopeApplication;
import com.welvelia.android.appliscope.model.AppInfo;
import com.welvelia.android.appliscope.model.AppListListenerAdapter;
import com.welvelia.android.appliscope.model.Attachment;
import com.welvelia.android.appliscope.model.ExtendedInfo;
import com.welvelia.android.appliscope.model.Score;
import com.welvelia.android.appliscope.model.VersionInfo;
import com.welvelia.android.appliscope.storage.AppDatabase;
import com.welvelia.android.stubs.CatalogServer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each catalogue call, from AppCatalog through the catalogue stand-in (reached through the JVM's
 * HTTP proxy setting) to the stored rows and the listener.
 */
@RunWith(RobolectricTestRunner.class)
public class AppCatalogTest {

    /** Last arguments of each listener event, by event name. */
    private final Map<String, Object[]> events = new ConcurrentHashMap<>();
    private CatalogServer server;
    private SFRAppliScopeApplication app;
    private AppCatalog catalog;
    private AppDatabase db;

    @Before
    public void start() throws Exception {
        server = CatalogServer.startAsProxy();
        app = (SFRAppliScopeApplication) RuntimeEnvironment.getApplication();
        catalog = app.getDataManager();
        db = app.getDatabase();
        catalog.addListener(new AppListListenerAdapter() {
            @Override public void onAppInfosAdded(int p, AppInfo[] a, boolean o) { events.put("new", new Object[]{a, o}); }
            @Override public void onExtendedInfosChanged(ExtendedInfo[] e) { events.put("categories", new Object[]{e}); }
            @Override public void onSelectionsLoaded(ExtendedInfo[] e) { events.put("selections", new Object[]{e}); }
            @Override public void onVersionsChanged(VersionInfo[] v) { events.put("suggestions", new Object[]{v}); }
            @Override public void onTopDownloadsLoaded(int p, AppInfo[] a, boolean o) { events.put("topDownloads", new Object[]{a}); }
            @Override public void onAppInfosChanged(AppInfo[] a) { events.put("topLiked", new Object[]{a}); }
            @Override public void onCategoryLoaded(String c, int p, AppInfo[] a, boolean o) { events.put("category", new Object[]{c, a}); }
            @Override public void onCategoryUpdated(String c, AppInfo[] a) { events.put("selection", new Object[]{c, a}); }
            @Override public void onSearchResultsLoaded(String c, int p, AppInfo[] a, boolean o) { events.put("search", new Object[]{c, a}); }
            @Override public void onAppInfoChanged(AppInfo a) { events.put("app", new Object[]{a}); }
            @Override public void onAppInfoUpdated(AppInfo a, String s) { events.put("rated", new Object[]{a, s}); }
            @Override public void onAttachmentsChanged(Attachment[] a) { events.put("news", new Object[]{a}); }
            @Override public void onFreePromosLoaded(int p, Score[] s, boolean o) { events.put("freePromos", new Object[]{s}); }
            @Override public void onLoadFailed(int event, int error) { events.put("failure", new Object[]{event, error}); }
        });
    }

    @After
    public void stop() {
        server.stop();
    }

    private void await(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(what, done.getAsBoolean());
    }

    private Object[] await(String event) throws InterruptedException {
        await(event, () -> events.containsKey(event));
        return events.remove(event);
    }

    @Test
    public void refreshStoresEveryListAndTellsTheListener() throws Exception {
        catalog.refreshAll();

        AppInfo[] fresh = (AppInfo[]) await("new")[0];
        assertEquals("Radio Wave", fresh[0].getItemName());
        assertEquals(4, ((ExtendedInfo[]) await("categories")[0]).length);
        assertEquals(2, ((ExtendedInfo[]) await("selections")[0]).length);
        assertEquals("Block Puzzle", ((VersionInfo[]) await("suggestions")[0])[0].getItemName());
        assertEquals("Torch", ((AppInfo[]) await("topDownloads")[0])[0].getItemName());
        assertEquals("Drum Pad", ((AppInfo[]) await("topLiked")[0])[0].getItemName());
        assertEquals(12, db.queryTrendingApps(false, 0, -1).length);
        assertEquals("Tools", db.getMainCategories()[1].getItemName());
        await("promos", () -> db.getPromos(0, false).length == 3);
        catalog.loadPromos(true, 0);
        assertEquals("Drum Pad", ((Score[]) await("freePromos")[0])[0].getItemName());
        await("news feed", () -> db.getFeaturedBanners().length == 2);
        catalog.loadNews();
        assertEquals("Five puzzle games for the holidays", ((Attachment[]) await("news")[0])[0].getTitle());
    }

    @Test
    public void categorySelectionSearchAndOneApp() throws Exception {
        catalog.loadSortedAppsFirst("2", 0);
        Object[] category = await("category");
        assertEquals("Torch", ((AppInfo[]) category[1])[0].getItemName());
        assertEquals(5, db.queryApps("2", 0, 20).length);

        catalog.loadCategoryApps("10");
        assertEquals(3, ((AppInfo[]) await("selection")[1]).length);
        assertEquals(3, db.getSelectionApps("10").length);

        catalog.loadSearchResults("ra", 0);
        assertEquals("Radio Wave", ((AppInfo[]) await("search")[1])[0].getItemName());

        // The summary stored with the category is shown first, then the details fetched.
        catalog.loadApp("104", 0);
        await("app");
        AppInfo torch = (AppInfo) await("app")[0];
        assertEquals("Turns the camera light on and off with one touch.", torch.getItemSource());
        assertTrue(db.getApp("104").isComplete());
    }

    @Test
    public void ratingIsCountedOnceAndDownloadIsReported() throws Exception {
        catalog.loadApp("106", 0);
        AppInfo app106 = (AppInfo) await("app")[0];
        assertEquals("3.2", app106.getPrice());

        catalog.rateApp(app106, 5);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.personnal_rate_text), await("rated")[1]);
        catalog.rateApp(app106, 5);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.like_error_already_vote), await("rated")[1]);

        int before = server.getDownloads("106");
        catalog.getUserState().reportDownload(app106);
        assertEquals(before + 1, server.getDownloads("106"));
    }

    @Test
    public void unknownAppIsAFailureEvent() throws Exception {
        catalog.loadApp("999", 0);
        Object[] failure = await("failure");
        assertEquals(1, failure[0]);
        assertEquals(R.string.webservice_4040_error_text, failure[1]);
    }
}
