/*
 * Drives screen navigation for one activity across three zones. Two of them, a hub panel and an
 * inner content frame, sit inside a bezel swipe layout; the third, an outer frame, is shown over
 * both. The constructor makes a ViewHistory the application's router and listens to it. Intents
 * that history hands over are posted to navigateTo, which creates the target Screen's view,
 * animates it into its zone, records the zone's last page and notifies the zone controller and the
 * page being left. Setup runs as constructor, attachLayout, setMainView, then attachViews, before
 * any navigation, because navigateTo uses the animators that attachViews looks up.
 */
package com.welvelia.android.theme.history;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvelia.android.appliscope.R;
import com.welvelia.android.appliscope.search.SearchBarController;
import com.welvelia.android.nav.BaseApplication;
import com.welvelia.android.nav.Screen;
import com.welvelia.android.nav.Screen.ViewMode;
import com.welvelia.android.nav.screen.base.ViewRegistry;
import com.welvelia.android.theme.ThemeResources;
import com.welvelia.android.theme.actionbar.app.ActionBar;
import com.welvelia.android.theme.provider.ActionBarProvider;
import com.welvelia.android.theme.bezelswipe.BezelSwipeLayout;
import com.welvelia.android.theme.widget.SFRViewAnimator;
import com.welvelia.android.util2.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * As the history's IntentListener, accepts reports whether a path is registered, and handle
 * performs the navigation.
 */
public final class NavigationController implements ViewHistory.IntentListener {

    /**
     * Updates home-as-up and the search bar as the bezel switches zones. The activity must also
     * implement SearchBarController.TabScreenHost, or the casts throw ClassCastException.
     */
    public static final class ActionBarListener implements BezelSwipeLayout.HubListener {

        private final ActionBar actionBar;
        private final ActionBarProvider activity;
        private final NavigationController owner;

        /**
         * The action bar is captured once here, and both callbacks keep using this instance.
         */
        public ActionBarListener(NavigationController owner, ActionBarProvider activity) {
            this.actionBar = activity.getActionBarHelper().getActionBar();
            this.activity = activity;
            this.owner = owner;
        }

        @Override
        public void onHubEnter() {
            actionBar.setDisplayHomeAsUpEnabled(false);
            SearchBarController.setSearchVisible((SearchBarController.TabScreenHost) activity, true);
        }

        /**
         * Shows the up arrow, and hides the search bar only when an active page's path starts with
         * "/help". For other pages, search visibility is left as the last onHubEnter or other code
         * set it.
         */
        @Override
        public void onInnerEnter() {
            actionBar.setDisplayHomeAsUpEnabled(true);

            List<String> activePageNames = owner.getActivePageNames();
            for (String pageName : activePageNames) {
                if (pageName != null && pageName.startsWith("/help")) {
                    SearchBarController.setSearchVisible((SearchBarController.TabScreenHost) activity, false);
                    return;
                }
            }
        }

    }

    // Holds inner & hub pager
    protected BezelSwipeLayout bezelSwipe;

    // Root layout inflated in attachLayout()
    protected View rootView;

    // The currently active panel...
    protected View currentView;

    // Main content view, attached in attachViews()
    protected View contentView;

    protected Activity activity;

    protected ViewHistory stackManager;

    // Handler for the host frame wrapper of UI content
    protected SFRViewAnimator outerAnimator = null;

    // Handler for secondary frame wrapper of UI content
    protected SFRViewAnimator innerAnimator = null;

    // Registry for the screen handlers
    protected ViewRegistry pageRegistry = new ViewRegistry();

    /**
     * Last page path shown in each zone. A path is kept after its zone is left, so events and a
     * later return can still find its screen. currentMode stays null until the first navigation
     * that changes views.
     */
    protected ViewMode currentMode = null;
    protected String hubPage = null;
    protected String innerPage = null;
    protected String outerPage = null;

    /**
     * attachLayout sets this to true. Most methods that touch bezelSwipe check it first.
     */
    protected boolean bezelEnabled = false;

    /**
     * Id of the inner animator, stored by attachLayout and resolved in attachViews.
     */
    protected int mainViewId = 0;

    /**
     * Becomes true only in attachLayout, and attachViews does nothing until it does.
     */
    protected boolean initialized = false;

    /**
     * Receives the mode after each navigation. Once attachViews installs it as hub listener, it
     * also receives the bezel's hub and inner callbacks.
     */
    protected ZoneModeController zoneController = new ZoneModeController();

    /**
     * The application must be a BaseApplication, because the history is built from it and
     * registered as its router. Any other type throws IllegalArgumentException.
     */
    public NavigationController(ActionBarProvider activity) {
        this.activity = activity.getActivity();
        // The Handler binds to the looper of the thread running this constructor, so navigations
        // posted from handle run on that thread.
        handler = new Handler();
        Application app = activity.getActivity().getApplication();
        if (app instanceof BaseApplication) {
            BaseApplication base = (BaseApplication) app;
            this.stackManager = new ViewHistory(base, base.getBaseUrl());
            stackManager.addListener(this);
            base.setRouter(stackManager);
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Works only for a view that has no parent yet. The view is appended after the existing
     * children, shown, and every child before it is removed, so it ends up as the only child.
     * Example: one old child gives childCount 1, the new view is added at index 1, shown, then
     * index 0 is removed.
     */
    private static void swapChild(SFRViewAnimator animator, View newView) {
        int childCount = animator.getChildCount();

        if (newView.getParent() == null) {
            animator.clearDisappearingChildren();
            animator.addView(newView);
            animator.showChild(childCount);
            animator.removeViews(0, childCount);
        }
    }

    /**
     * Declared here but assigned in the constructor.
     */
    private Handler handler = null;

    /**
     * Without a bezel layout the call is ignored and currentView keeps its old value.
     */
    private void setCurrentView(View v) {
        if (bezelSwipe != null) {
            currentView = v;
            bezelSwipe.setHubView(currentView);
        }
    }

    public final View findContentView(int id) {
        if (rootView != null) {
            View result = rootView.findViewById(id);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    /**
     * INNER and any other mode both map to innerPage. navigateTo never passes null here, because a
     * null oldMode always takes the branch that looks up pageMode.
     */
    public final String pageForMode(ViewMode mode) {
        switch (mode) {
            case HUB:
                return hubPage;
            case OUTER:
                return outerPage;
            case INNER:
            default:
                return innerPage;
        }
    }

    /**
     * Must run before attachViews. It sets initialized and bezelEnabled, and inflates the root
     * layout and fetches its bezel swipe layout. It then inflates a fresh hub layout as the hub
     * view and stores the id used later to find the inner animator.
     */
    public final void attachLayout() {
        initialized = true;
        bezelEnabled = true;
        if (bezelEnabled) {
            this.rootView = LayoutInflater.from(activity).inflate(ThemeResources.Arrays2.bezelLayout, null);
            this.bezelSwipe = (BezelSwipeLayout) rootView.findViewById(ThemeResources.Layouts.bezelSwipe);
        } else {
            this.rootView = LayoutInflater.from(activity).inflate(ThemeResources.Arrays2.plainLayout, null);
        }
        int resId = ThemeResources.Arrays2.hubLayout;

        LayoutInflater inflater = activity.getLayoutInflater();

        View view = inflater.inflate(resId, null);

        setCurrentView(view);

        mainViewId = R.id.main;
    }

    /**
     * Every page currently in view receives the result, hub and inner both when both are visible.
     * Pages not in view do not.
     */
    public final void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        List<String> activePageNames = getActivePageNames();
        for (String pageName : activePageNames) {
            Screen screen = pageRegistry.findView(pageName);
            if (screen != null) {
                screen.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Acts only on intents that carry data. Navigation is posted to the handler rather than run
     * inline, so it happens on a later pass of the looper, outside the history's callback. Extras
     * may be null and are passed through unchanged as userArgs.
     */
    @Override
    public final void handle(Intent intent) {
        final Bundle extras = intent.getExtras();

        final Uri data = intent.getData();
        if (data != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    navigateTo(data.getPath(), extras);
                }
            });
        }
    }

    /**
     * Notifies the last page of every zone, visible or not, using one orientation value read up
     * front. A Screen registered for two zones' pages is called once per zone.
     */
    public final void dispatchConfigurationChanged(Configuration action) {

        final boolean isPortrait = DisplayUtils.isPortrait(activity);

        if (hubPage != null) {
            Screen screen = pageRegistry.findView(hubPage);
            if (screen != null) {
                screen.onConfigurationChanged(action, isPortrait);
            }
        }
        if (innerPage != null) {
            Screen screen = pageRegistry.findView(innerPage);
            if (screen != null) {
                screen.onConfigurationChanged(action, isPortrait);
            }
        }
        if (outerPage != null) {
            Screen screen = pageRegistry.findView(outerPage);
            if (screen != null) {
                screen.onConfigurationChanged(action, isPortrait);
            }
        }
    }

    /**
     * Must be called before attachViews, which moves this view into the bezel or plain layout.
     */
    public final void setMainView(View view) {
        contentView = view;
    }

    public final void setBezelListener(BezelSwipeLayout.HubListener listener) {
        this.bezelSwipe.setHubListener(listener);
    }

    /**
     * An unregistered path only triggers the application's back(), and a null view from createView
     * ends the call with no change. Otherwise the history records the path and mode, and the view
     * is swapped in unless it is already showing. Then zone state and the action bar are updated,
     * the page being left gets onHide, and the bezel panel may be opened or closed.
     */
    public final void navigateTo(String path, Bundle userArgs) {
        final ViewMode oldMode = currentMode;

        Screen page = pageRegistry.findView(path);
        if (page == null) {
            ((BaseApplication) activity.getApplication()).back();
        } else {

            View newView = page.createView(path, userArgs);

            if (newView != null) {
                ViewMode pageMode = page.getViewMode(path);
                // The history records the path even when the page turns out to be already visible.
                this.stackManager.setCallback(path, pageMode);

                // fromMode is the path that later receives onHide, read before the page fields are
                // updated. For HUB and INNER coming from another non-OUTER zone, including no
                // previous mode, it is the target zone's last page; otherwise it is the old zone's
                // page. For OUTER it is set only when already in OUTER.
                String fromMode = null;
                switch (pageMode) {
                    case HUB:
                        // Example: with inner page "/a" showing (oldMode INNER), navigating to hub
                        // page "/h" makes fromMode the previous hubPage, not "/a".
                        fromMode = (oldMode != pageMode && oldMode != ViewMode.OUTER) ? pageForMode(pageMode) : pageForMode(oldMode);
                        break;
                    case INNER:
                        fromMode = (oldMode != pageMode && oldMode != ViewMode.OUTER) ? pageForMode(pageMode) : pageForMode(oldMode);
                        break;
                    case OUTER:
                        // Example: going from inner "/a" to outer "/o" leaves fromMode null, so
                        // "/a" gets no onHide. A later move from "/o" back to inner has oldMode
                        // OUTER and hides "/o".
                        fromMode = (oldMode == pageMode) ? pageForMode(oldMode) : null;
                        break;
                    default:
                        break;
                }

                boolean isLoadingBack = false;
                boolean bsa = false;
                boolean bsb = false;
                // loading_view_back marks a backward load, which selects transition type 2 instead
                // of 1 and suppresses the panel handling at the end. BZS.SA and BZS.SB ask for the
                // bezel panel to be opened or closed.
                if (userArgs != null) {
                    isLoadingBack = userArgs.getBoolean("loading_view_back", false);
                    bsa = userArgs.getBoolean("BZS.SA", false);
                    bsb = userArgs.getBoolean("BZS.SB", false);
                }

                // A path counts as visible only if it is the recorded page of a zone now on
                // screen. Example: hub open, inner hidden, path equal to innerPage gives false, so
                // the inner view is swapped in again.
                boolean alreadyVisible = false;
                if (path != null) {
                    if (currentMode == ViewMode.OUTER) {
                        alreadyVisible = pageMode == ViewMode.OUTER && path.equals(outerPage);
                    } else {

                        if (bezelEnabled) {
                            if (bezelSwipe.isHubOpen()) {
                                alreadyVisible = pageMode == ViewMode.HUB && path.equals(hubPage);
                            }
                            if (bezelSwipe.isInnerVisible()) {
                                alreadyVisible |= pageMode == ViewMode.INNER && path.equals(innerPage);
                            }
                        } else {
                            alreadyVisible = pageMode == ViewMode.INNER && path.equals(innerPage);
                        }
                    }
                }
                // When the page is already visible, this skips the view swap, the state update and
                // onHide, and newView is never attached. Only the panel handling below still runs.
                if (!alreadyVisible) {
                    if (bezelEnabled) {
                        bezelSwipe.setVisibility(View.VISIBLE);
                    }
                    switch (pageMode) {
                        case HUB: {
                            setCurrentView(newView);
                            if (bezelEnabled && bezelSwipe.isHubOpen()) {
                                bezelSwipe.resetHub();
                            }

                            if (oldMode != null) {
                                switch (oldMode) {
                                    case HUB:
                                        break;
                                    case INNER:
                                        break;
                                    case OUTER:
                                        // Leaving the outer zone resets the inner transition to
                                        // type 0 and plays the outer frame's hide animation. The
                                        // frame's visibility is not changed here.
                                        innerAnimator.setTransitionType(0);
                                        outerAnimator.startAnimation(outerAnimator.getHideAnimation());
                                        break;
                                    default:
                                        break;
                                }
                            }

                            break;
                        }
                        case INNER: {
                            if (oldMode != null) {
                                switch (oldMode) {
                                    case HUB:
                                        innerAnimator.setTransitionType(0);
                                        break;
                                    case INNER:

                                        // Within the inner zone the type is 0 when BZS.SA is set
                                        // and the history holds one entry. Otherwise it is 2 for
                                        // back loads and 1 for forward ones.
                                        if (bsa && stackManager.history.size() == 1) {
                                            innerAnimator.setTransitionType(0);
                                        } else if (isLoadingBack) {
                                            innerAnimator.setTransitionType(2);
                                        } else {
                                            innerAnimator.setTransitionType(1);
                                        }
                                        break;
                                    case OUTER:
                                        innerAnimator.setTransitionType(0);
                                        outerAnimator.startAnimation(outerAnimator.getHideAnimation());
                                        break;
                                    default:
                                        break;
                                }
                            }
                            // swapChild runs after the transition type is chosen, so the new child
                            // animates with it.
                            swapChild(innerAnimator, newView);

                            break;
                        }
                        case OUTER: {
                            if (oldMode != null) {
                                switch (oldMode) {
                                    case HUB:
                                    case INNER:
                                        // Coming from hub or inner, the child is swapped before
                                        // the outer frame is made visible and animated in. Within
                                        // outer, the frame stays up and only its child changes.
                                        outerAnimator.setTransitionType(0);
                                        swapChild(outerAnimator, newView);
                                        outerAnimator.setVisibility(View.VISIBLE);
                                        outerAnimator.startAnimation(outerAnimator.getShowAnimation());
                                        break;
                                    case OUTER:
                                        if (isLoadingBack) {
                                            outerAnimator.setTransitionType(2);
                                        } else {
                                            outerAnimator.setTransitionType(1);
                                        }
                                        outerAnimator.setVisibility(View.VISIBLE);
                                        swapChild(outerAnimator, newView);
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                // With no previous mode, the outer frame is brought up exactly as
                                // when entering from hub or inner.
                                outerAnimator.setTransitionType(0);
                                swapChild(outerAnimator, newView);
                                outerAnimator.setVisibility(View.VISIBLE);
                                outerAnimator.startAnimation(outerAnimator.getShowAnimation());
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    // currentMode changes only here, after the zone's views are updated.
                    currentMode = pageMode;
                    switch (currentMode) {
                        case HUB: {
                            BaseApplication app = (BaseApplication) activity.getApplication();
                            // removeIfTop receives the new hub path before hubPage is overwritten.
                            app.removeIfTop(path);

                            hubPage = path;
                            // Hub and inner navigation clear outerPage. Outer navigation keeps
                            // hubPage and innerPage, so returning from the outer zone finds them.
                            outerPage = null;
                            break;
                        }
                        case INNER: {
                            innerPage = path;
                            outerPage = null;
                            break;
                        }
                        case OUTER: {
                            outerPage = path;
                            break;
                        }
                    }

                    // The zone controller may remap this mode according to its flags before
                    // telling its listeners.
                    zoneController.setMode(currentMode);

                    // Adjust activity navigation mode.
                    if (this.activity instanceof ActionBarProvider) {
                        if (bezelEnabled && bezelSwipe.isSwipeEnabled()) {
                            final ActionBar actionBar = ((ActionBarProvider) activity).getActionBarHelper().getActionBar();
                            // Example: with swipe enabled, an open hub and a one-entry history
                            // hide the up arrow, and any other state shows it. Without swipe, up
                            // is shown only when the history has more than one entry.
                            final boolean homeAsUpNeeded = ((bezelEnabled && bezelSwipe.isHubOpen() && this.stackManager.history.size() <= 1) == false);
                            actionBar.setDisplayHomeAsUpEnabled(homeAsUpNeeded);
                        } else {
                            ((ActionBarProvider) activity).getActionBarHelper().getActionBar().setDisplayHomeAsUpEnabled(
                                    (this.stackManager.history.size() > 1)
                            );
                        }
                    }

                    // onHide goes to the page chosen before the state update, after the new view
                    // is already in place.
                    if (fromMode != null) {
                        Screen fromPage = pageRegistry.findView(fromMode);
                        fromPage.onHide(fromMode);
                    }
                }
                // bsa wins when both flags are set. Nothing happens here for back loads or calls
                // without args.
                if (bezelEnabled && userArgs != null && !isLoadingBack) {
                    if (bsa) {
                        showBezelPanel();
                    } else if (bsb) {
                        hideBezelPanel();
                    }
                }
            }
        }
    }

    /**
     * Only toggles swiping on an existing bezel layout; bezel mode itself is not changed.
     */
    public final void setBezelEnabled(boolean enabled) {
        if (bezelEnabled) {
            this.bezelSwipe.setSwipeEnabled(enabled);
        }
    }

    public final void registerPages(Screen... pages) {
        pageRegistry.registerAll(pages);
    }

    /**
     * The key goes to every active page even after one consumes it. Back is handled here only when
     * no page took it, and only for the first event of a press, so holding the key does not pop
     * several entries.
     */
    public final boolean handleKeyEvent(int keyCode, KeyEvent event) {
        boolean result = false;

        List<String> activePageNames = getActivePageNames();
        for (String pageName : activePageNames) {
            Screen screen = pageRegistry.findView(pageName);
            if (screen != null) {
                result |= screen.onKeyDown(keyCode, event);
            }
        }

        if (result) {
            result = true;
        } else {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK: {
                    if (event.getRepeatCount() == 0) {
                        result = handleBack();
                    }
                    break;
                }
            }
        }
        return result;
    }

    public final void attachViews() {
        // Does nothing unless attachLayout ran. With the bezel, currentView and contentView must
        // both be set, or IllegalStateException is thrown.
        if (initialized) {
            if (bezelEnabled) {
                if (currentView == null || contentView == null) {
                    throw new IllegalStateException("");
                }
            }
            // The content view leaves its current parent, and rootView is added to that same
            // parent below, so the content view must already have a parent here.
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) {
                parent.removeView(contentView);
            }
            TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
            // The id is 0 when the theme defines no window background. It is applied only to a
            // content view with no background of its own.
            int backId = a.getResourceId(0, 0);
            a.recycle();
            if (contentView.getBackground() == null) {
                contentView.setBackgroundResource(backId);
            }
            // hubSwipe starts from whether the hub is open, and forceInner comes from a boolean
            // resource, both only in bezel mode.
            zoneController.setFlags((bezelEnabled ? bezelSwipe.isHubOpen() : false), (bezelEnabled ? activity.getResources().getBoolean(ThemeResources.Colors.forceInner) : false));
            if (bezelEnabled) {
                bezelSwipe.setContentView(contentView);
                bezelSwipe.setHubListener(zoneController);
            } else {
                ((ViewGroup) rootView.findViewById(ThemeResources.Layouts.contentFrame)).addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            }
            parent.addView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

            // Both animators are looked up only after rootView is attached, since
            // activity.findViewById searches the window's hierarchy.
            outerAnimator = (SFRViewAnimator) activity.findViewById(ThemeResources.Layouts.outerFrame);

            View main = activity.findViewById(mainViewId);
            // If mainViewId does not resolve to an SFRViewAnimator, including a missing view,
            // IllegalArgumentException is thrown.
            if (main instanceof SFRViewAnimator) {
                innerAnimator = (SFRViewAnimator) main;
            } else {
                throw new IllegalArgumentException();
            }
        }
    }

    /**
     * Leaves currentMode untouched and only forwards the mode to the history's removeByCallback.
     */
    public final void setCurrentMode(ViewMode mode) {
        this.stackManager.removeByCallback(mode);
    }

    /**
     * True only for an intent with data whose path is registered. handle itself checks only for
     * data.
     */
    @Override
    public final boolean accepts(Intent intent) {
        Uri data = intent.getData();
        if (data != null) {
            String path = data.getPath();
            Screen page = pageRegistry.findView(path);
            return page != null;
        }
        return false;
    }

    /**
     * The registry can list one Screen several times, so the list makes sure each screen is paused
     * once.
     */
    public final void pausePages() {
        List<Screen> pages = new ArrayList<Screen>();
        for (Screen page : pageRegistry.values()) {
            if (!pages.contains(page)) {
                pages.add(page);
                page.onPause();
            }
        }
    }

    public final void unregisterListener() {
        if (stackManager != null) {
            this.stackManager.removeListener(this);
        }
    }

    /**
     * The constructor already adds this listener once, so use this as the pair of
     * unregisterListener.
     */
    public final void registerListener() {
        if (stackManager != null) {
            this.stackManager.addListener(this);
        }
    }

    public final void resumePages() {
        List<Screen> pages = new ArrayList<Screen>();
        for (Screen page : pageRegistry.values()) {
            if (!pages.contains(page)) {
                pages.add(page);
                page.onResume();
            }
        }
    }

    public final void clearPages() {
        this.pageRegistry.destroyAll();
    }

    /**
     * Inner is checked after hub, so it wins when both are visible. The result is null when the
     * bezel shows neither.
     */
    public final String getCurrentPageName() {
        String result = null;
        if (currentMode == ViewMode.OUTER) {
            result = outerPage;
        } else {
            if (bezelEnabled) {
                if (bezelSwipe.isHubOpen()) {
                    result = hubPage;
                }
                if (bezelSwipe.isInnerVisible()) {
                    result = innerPage;
                }
            } else {
                result = innerPage;
            }
        }
        return result;
    }

    /**
     * Hub is listed before inner. Entries can be null while a zone has not shown a page yet.
     */
    public final List<String> getActivePageNames() {
        List<String> result = new ArrayList<String>();
        if (currentMode == ViewMode.OUTER) {
            result.add(outerPage);
        } else {
            if (bezelEnabled) {
                if (bezelSwipe.isHubOpen()) {
                    result.add(hubPage);
                }
                if (bezelSwipe.isInnerVisible()) {
                    result.add(innerPage);
                }
            } else {
                result.add(innerPage);
            }
        }
        return result;
    }

    public final void showBezelPanel() {
        if (bezelEnabled) {
            this.bezelSwipe.showPanel();
        }
    }

    public final void hideBezelPanel() {
        if (bezelEnabled) {
            this.bezelSwipe.hidePanel();
        }
    }

    /**
     * Unlike most bezel methods, this does not check bezelEnabled first.
     */
    public final boolean isHubVisible() {
        return this.bezelSwipe.isHubOpen();
    }

    /**
     * With swiping on: outside the outer zone, a closed hub with a history of at most one entry
     * closes the panel and consumes back. An open hub with hidden inner content returns false,
     * leaving back to the caller. Every other case, and any case with swiping off, asks the
     * application to go back.
     */
    public final boolean handleBack() {
        boolean result = false;

        BaseApplication app = (BaseApplication) activity.getApplication();

        result = false;

        if (bezelEnabled && bezelSwipe.isSwipeEnabled()) {
            if (currentMode != ViewMode.OUTER && !bezelSwipe.isHubOpen() && this.stackManager.history.size() <= 1) {
                bezelSwipe.hidePanel();
                result = true;
            } else if (bezelSwipe.isHubOpen() && currentMode != ViewMode.OUTER && !bezelSwipe.isInnerVisible()) {
                result = false;
            } else {
                result = app.back();
            }
        } else {
            result = app.back();
        }

        return result;
    }

}
