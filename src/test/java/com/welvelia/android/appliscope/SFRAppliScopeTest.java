package com.welvelia.android.appliscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.welvelia.android.stubs.CatalogServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The app as the launcher starts it, its HTTP pointed at the catalogue stand-in of stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class SFRAppliScopeTest {

    private CatalogServer server;
    private ActivityController<SFRAppliScope> controller;
    private SFRAppliScope activity;
    private SFRAppliScopeApplication app;

    @Before
    public void start() throws Exception {
        server = CatalogServer.startAsProxy();
        controller = Robolectric.buildActivity(SFRAppliScope.class).setup();
        activity = controller.get();
        app = (SFRAppliScopeApplication) activity.getApplication();
        // The start-up modules run, then the main page opens with the newest apps.
        awaitShown("Radio Wave", "Torch", "City Maps");
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The texts of the views that are shown. */
    static List<String> shownTexts(View view, List<String> texts) {
        if (view.isShown()) {
            if (view instanceof TextView) {
                texts.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    shownTexts(((ViewGroup) view).getChildAt(i), texts);
                }
            }
        }
        return texts;
    }

    /** Lets the app's threads and the main looper run until every text is shown, for 10 s at most. */
    private List<String> awaitShown(String... expected) throws InterruptedException {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            texts = new ArrayList<String>();
            for (String text : shownTexts(activity.getWindow().getDecorView(), new ArrayList<String>())) {
                texts.add(text.toUpperCase());
            }
            boolean all = true;
            for (String text : expected) {
                all &= texts.contains(text.toUpperCase());
            }
            if (all) {
                break;
            }
        }
        for (String text : expected) {
            assertTrue(text + " not in " + texts, texts.contains(text.toUpperCase()));
        }
        return texts;
    }

    /** Navigates as the app's own links do. */
    private void open(String path, String key, String value) {
        final Bundle data = new Bundle();
        data.putBoolean("BZS.SA", true);
        if (key != null) {
            data.putString(key, value);
        }
        app.navigate(path, data);
    }

    @Test
    public void startShowsTheHubAndTheNewestApps() throws Exception {
        awaitShown("Right now", "Categories", "Radio Wave", "Torch", "City Maps");
        assertEquals("/new", activity.getContentHelper().getCurrentPageName());
    }

    @Test
    public void navigationStacksPagesAndGoesBack() throws Exception {
        open("/category/grid", null, null);
        awaitShown("Games", "Travel");
        open("/bestof", null, null);
        awaitShown("Picks of the week");
        assertEquals("/bestof", activity.getContentHelper().getCurrentPageName());

        assertTrue(app.back());
        awaitShown("Games", "Travel");
        assertEquals("/category/grid", activity.getContentHelper().getCurrentPageName());
    }

    @Test
    public void categoriesAndTheAppsOfOne() throws Exception {
        open("/category/grid", null, null);
        awaitShown("Games", "Tools", "Music", "Travel");
        open("/category", "id_category", "3");
        awaitShown("Radio Wave", "Drum Pad", "Lyrics Finder");
    }

    @Test
    public void selectionsAndTops() throws Exception {
        open("/bestof", null, null);
        awaitShown("Picks of the week", "Free and useful");
        open("/top", null, null);
        awaitShown("Torch", "Block Puzzle");
        open("/top/like", null, null);
        awaitShown("Torch", "City Maps");
    }

    @Test
    public void oneAppsDetailsWithItsRating() throws Exception {
        open("/showapp", "current_app", "104");
        awaitShown("Publisher:Bright Apps", "Turns the camera light on and off with one touch.", "(60 ratings)");
    }

    @Test
    public void newsUpdatesPromosAndHelp() throws Exception {
        open("/clubsfr", null, null);
        awaitShown("Five puzzle games for the holidays", "How to save battery");
        open("/clubsfr/controller/update", null, null);
        awaitShown("Torch 2.0 is out");
        open("/promo", null, null);
        awaitShown("Space Runner", "Drum Pad", "Trip Budget");
        open("/promo/free", null, null);
        awaitShown("Drum Pad");
        open("/help", null, null);
        awaitShown("Suggest an app", "Our apps");
    }

    @Test
    public void searchBarOpensTheResultsAndLetsAnEmptyQueryPass() throws Exception {
        final AutoCompleteTextView bar = (AutoCompleteTextView) activity.getSearchMenuItem().getActionView()
                .findViewById(R.id.menu_search_edit_text);
        final KeyEvent enter = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);

        bar.setText("");
        bar.dispatchKeyEvent(enter);
        awaitShown("Radio Wave");
        assertEquals("/new", activity.getContentHelper().getCurrentPageName());

        bar.setText("Tr");
        bar.dispatchKeyEvent(enter);
        awaitShown("Train Times", "Trip Budget");
        assertEquals("/search", activity.getContentHelper().getCurrentPageName());
    }
}
