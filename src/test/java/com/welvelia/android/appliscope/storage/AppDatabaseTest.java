package com.welvelia.android.appliscope.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welvelia.android.appliscope.model.AppDetails;
import com.welvelia.android.appliscope.model.AppInfo;
import com.welvelia.android.appliscope.model.Attachment;
import com.welvelia.android.appliscope.model.ExtendedInfo;
import com.welvelia.android.appliscope.model.ExtendedInfoImpl;
import com.welvelia.android.appliscope.model.Score;
import com.welvelia.android.appliscope.model.VersionInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The tables of db/schema.sql as the DAOs write and read them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AppDatabaseTest {

    private final AppDatabase db = new AppDatabase(RuntimeEnvironment.getApplication());

    @After
    public void close() {
        db.close();
    }

    @Test
    public void detailedAppRoundTripsWithItsCategories() {
        ExtendedInfoImpl tools = new ExtendedInfoImpl();
        tools.setItemId("2");
        tools.setItemName("Tools");
        tools.setRank(5);
        ExtendedInfoImpl picks = new ExtendedInfoImpl();
        picks.setItemId("10");
        picks.setItemName("Picks");
        picks.setPinned(true);
        db.saveCategories(new ExtendedInfo[]{tools, picks});

        AppDetails app = new AppDetails();
        app.setItemId("104");
        app.setItemName("Torch");
        app.setItemVersion("http://apps.example/icons/104.png");
        app.setItemSource("Turns the light on.");
        app.setDate(1368208800000L);
        app.setPermissions(new String[]{"2", "10"});
        app.setScreenshots(new String[]{"Tools", "Picks"});
        app.setCategory("http://apps.example/stats/104");
        app.setReviews(new String[]{"http://apps.example/shots/104-low.png"});
        app.setDownloadCount(42L);
        db.upsertApp(app);
        app.setItemName("Torch 2");
        db.upsertApp(app);

        AppInfo stored = db.getApp("104");
        assertEquals("Torch 2", stored.getItemName());
        assertEquals("http://apps.example/icons/104.png", stored.getItemVersion());
        assertEquals("Turns the light on.", stored.getItemSource());
        assertTrue(stored.isComplete());
        assertEquals(1368208800000L, stored.getDate().longValue());
        assertEquals("http://apps.example/stats/104", stored.getCategory());
        assertArrayEquals(new String[]{"http://apps.example/shots/104-low.png"}, stored.getReviews());
        assertEquals(42L, stored.getDownloadCount());
        // Only the main categories come back from the membership join.
        assertArrayEquals(new String[]{"2"}, stored.getPermissions());
        assertArrayEquals(new String[]{"Tools"}, stored.getScreenshots());
        assertEquals(1, db.getMainCategories().length);
        assertEquals("Picks", db.getSecondaryCategories()[0].getItemName());
    }

    @Test
    public void promosFeedsAndSuggestionsKeepTheirRows() {
        Score free = new Score();
        free.setItemId("108");
        free.setItemName("Drum Pad");
        free.setOldPrice(1.49);
        Score paid = new Score();
        paid.setItemId("102");
        paid.setItemName("Space Runner");
        paid.setPrice(0.99);
        db.savePromo(free);
        db.savePromo(paid);

        Attachment news = new Attachment();
        news.setTitle("How to save battery");
        news.setDate(1368113400000L);
        db.beginTransaction();
        db.saveBanner(news);
        db.endTransaction();

        VersionInfo b = new VersionInfo();
        b.setItemId("2");
        b.setItemName("B");
        VersionInfo a = new VersionInfo();
        a.setItemId("1");
        a.setItemName("A");
        db.saveSearchSuggestions(new VersionInfo[]{b, a});

        assertEquals(2, db.getPromos(0, false).length);
        Score[] freeOnly = db.getPromos(0, true);
        assertEquals(1, freeOnly.length);
        assertEquals("108", freeOnly[0].getItemId());
        assertEquals(1.49, freeOnly[0].getOldPrice(), 0.001);
        assertEquals("How to save battery", db.getFeaturedBanners()[0].getTitle());
        assertEquals(1368113400000L, db.getFeaturedBanners()[0].getDate());
        assertEquals(0, db.getOtherBanners().length);
        assertEquals("A", db.getSearchSuggestions()[0].getItemName());
        assertEquals("2", db.getSearchSuggestions()[1].getItemId());
    }
}
