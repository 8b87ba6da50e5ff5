package com.welvelia.android.appliscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.welvelia.android.appliscope.model.AppInfo;
import com.welvelia.android.appliscope.model.AppListListenerAdapter;
import com.welvelia.android.stubs.CatalogServer;
import com.welvelia.android.theme.ThemeResources;
import com.welvelia.android.theme.view.assistance.ContentLoader;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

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
        // The assistance pages' loader is kept for the process: here each test's app is one.
        Field loader = ContentLoader.class.getDeclaredField("instance");
        loader.setAccessible(true);
        loader.set(null, null);
        controller = Robolectric.buildActivity(SFRAppliScope.class).setup();
        activity = controller.get();
        app = (SFRAppliScopeApplication) activity.getApplication();
        // The start-up modules run, then the main page opens with the newest apps; the push module's
        // registration is answered as the host's push service does.
        awaitShown("Radio Wave", "Torch", "City Maps");
        final Intent[] register = new Intent[1];
        await("push registration", () -> register[0] != null || (register[0] = AlertsAndWidgetTest.answerRegistration(app, "reg-1")) != null);
    }

    @After
    public void stop() throws InterruptedException {
        server.stop();
        // Loads cut short by the stop end before the app's store is closed.
        Thread.sleep(300);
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

    /** Lets the app's threads and the main looper run until done holds, for 10 s at most. */
    private void await(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(what, done.getAsBoolean());
    }

    /** Lets the app run until its web content page has loaded a page holding the text. */
    private void awaitPage(String what, String text) throws InterruptedException {
        await(what, () -> {
            WebView page = (WebView) activity.findViewById(ThemeResources.Layouts.web_content_webview);
            return page != null && shadowOf(page).getLastLoadDataWithBaseURL() != null
                    && shadowOf(page).getLastLoadDataWithBaseURL().data.contains(text);
        });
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

    @Test
    public void aLateReplyForAnEarlierQueryLeavesTheResultsShown() throws Exception {
        final AutoCompleteTextView bar = (AutoCompleteTextView) activity.getSearchMenuItem().getActionView()
                .findViewById(R.id.menu_search_edit_text);
        bar.setText("Tr");
        bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        awaitShown("Train Times", "Trip Budget");
        final AtomicBoolean late = new AtomicBoolean();
        app.getDataManager().addListener(new AppListListenerAdapter() {
            @Override
            public void onSearchResultsLoaded(String term, int offset, AppInfo[] apps, boolean more) {
                late.compareAndSet(false, term.equals("Radio"));
            }
        });
        // The answer to a search for "Radio" sent just before "Tr".
        app.getDataManager().loadSearchResults("Radio", 0);
        await("late reply", late::get);
        assertFalse(awaitShown("Train Times", "Trip Budget").contains("RADIO WAVE"));
    }

    @Test
    public void homeAndBackOnTheFirstPageUncoverTheHubWhoseRowsOpenTheirPages() throws Exception {
        activity.getWindow().getCallback().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL,
                new RoboMenuItem(android.R.id.home));
        assertTrue(activity.getContentHelper().isHubVisible());

        ListView rows = (ListView) activity.findViewById(R.id.welcome_list);
        rows.performItemClick(null, 3, 3);
        awaitShown("Games", "Travel");
        assertFalse(activity.getContentHelper().isHubVisible());

        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.getContentHelper().isHubVisible());
    }

    @Test
    public void aPageStillAnswersAfterPauseAndResume() throws Exception {
        controller.pause().resume();
        ((ListView) activity.findViewById(R.id.list)).performItemClick(null, 1, 1);
        awaitShown("Publisher:Bright Apps");
    }

    @Test
    public void aDescriptionLinkOpensTheBrowserPage() throws Exception {
        open("/showapp", "current_app", "110");
        awaitShown("Publisher:Atlas Co");
        TextView description = (TextView) activity.findViewById(R.id.item_text);
        ((Spanned) description.getText()).getSpans(0, description.length(), ClickableSpan.class)[0].onClick(description);

        controller.newIntent(shadowOf(activity).getNextStartedActivity());
        await("browser page", () -> "/browser".equals(activity.getContentHelper().getCurrentPageName()));
        assertEquals("http://news.example/cities?list=all",
                shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void aCategoryPageKeepsItsAppsWhenADetailPagesRelatedAppsArrive() throws Exception {
        open("/category", "id_category", "2");
        awaitShown("Torch", "Unit Converter");
        final AtomicBoolean related = new AtomicBoolean();
        app.getDataManager().addListener(new AppListListenerAdapter() {
            @Override
            public void onCategoryLoaded(String id, int offset, AppInfo[] apps, boolean more) {
                related.compareAndSet(false, id.equals("4"));
            }
        });
        // What the detail page of Trip Budget (Travel, Tools) asks for its related apps.
        app.getDataManager().loadSortedPage("4", 0);
        await("related apps", related::get);

        assertFalse(awaitShown("Torch", "Unit Converter").contains("CITY MAPS"));
    }

    @Test
    public void anEmptyCategorySaysSo() throws Exception {
        open("/category", "id_category", "5");
        awaitShown("No apps in this category");
    }

    @Test
    public void aRefusedVoteIsNotStored() throws Exception {
        open("/showapp", "current_app", "104");
        awaitShown("Publisher:Bright Apps");
        RatingBar stars = (RatingBar) activity.findViewById(R.id.item_rating_bar);

        stars.getOnRatingBarChangeListener().onRatingChanged(stars, 4, true);
        await("accepted", () -> "Thank you for your rating.".equals(ShadowToast.getTextOfLatestToast()));
        stars.getOnRatingBarChangeListener().onRatingChanged(stars, 2, true);
        await("refused", () -> "You have already rated this app.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("4.0", app.getDatabase().getApp("104").getSubtitle());
        await("stars back", () -> stars.getRating() == 4f);
    }

    @Test
    public void aListDownloadIsReported() throws Exception {
        final int before = server.getDownloads("107");
        activity.findViewById(R.id.portal_first_item_download).performClick();
        await("download reported", () -> server.getDownloads("107") == before + 1);
    }

    @Test
    public void anAssistancePageShownFromItsHelpRow() throws Exception {
        open("/help", null, null);
        awaitShown("Licences");
        activity.getWindow().getDecorView().findViewWithTag("/assistance/licensing").performClick();

        awaitPage("licences page", "under their own licences");
    }

    @Test
    public void anAssistancePageThatFailedLoadsWhenShownAgain() throws Exception {
        open("/help", null, null);
        awaitShown("Licences");
        server.stop();
        server = CatalogServer.startAsProxy("");
        activity.getWindow().getDecorView().findViewWithTag("/assistance/licensing").performClick();
        awaitPage("error page", "The page could not be loaded.");
        server.stop();
        server = CatalogServer.startAsProxy();
        assertTrue(app.back());
        awaitShown("Licences");
        activity.getWindow().getDecorView().findViewWithTag("/assistance/licensing").performClick();
        awaitPage("licences page", "under their own licences");
    }
}
