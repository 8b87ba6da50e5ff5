package com.welvelia.android.theme.actionbar;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.welvelia.android.theme.actionbar.app.ActionBar;
import com.welvelia.android.theme.actionbar.internal.view.menu.ActionMenu;
import com.welvelia.android.theme.actionbar.internal.view.menu.ActionMenuItem;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * The activity's action bar and options menu, on the platform bar. The activity routes its window
 * calls (content, title, menu, keys) here, so this class talks to the Window and never back to
 * the activity's overridden methods. The menu reaches the activity as an ActionMenu through
 * MenuCallback.onCreateMenu, and each selected item, the home item included, through
 * MenuCallback.onMenuItem.
 */
public class ActionBarHelper {

    public interface MenuCallback {
        boolean onCreateMenu(ActionMenu menu);

        boolean onMenuItem(ActionMenuItem item);
    }

    /**
     * Marks an activity whose screens use the helper's bar.
     */
    public interface ScreenCallback {
    }

    /**
     * The bar's state as the activity's pages move on.
     */
    public final class Controller {

        /**
         * While the splash shows, the bar is hidden.
         */
        public void init() {
            actionBar.hide();
        }

        /**
         * The pages are registered: the menu is built now, so the search bar exists before the
         * catalogue's first suggestions are bound to it.
         */
        public void start() {
            activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, 0, 0);
        }

        /**
         * A page is about to show: the bar comes back.
         */
        public void prepare() {
            actionBar.show();
        }

        public void setBackButtonVisible(boolean visible) {
            actionBar.setDisplayHomeAsUpEnabled(visible);
        }

        public void setTitle(CharSequence title) {
            actionBar.setTitle(title);
        }

        public void setTitle(int resId) {
            actionBar.setTitle(activity.getText(resId));
        }
    }

    private final Activity activity;
    private final ActionBar actionBar;
    private final Controller controller = new Controller();
    private Menu platformMenu = null;
    private MenuItem selectedItem = null;
    private ActionMenu menu = null;
    private boolean windowHooked = false;

    private ActionBarHelper(Activity activity) {
        this.activity = activity;
        this.actionBar = new ActionBar(activity);
    }

    /**
     * Safe in the activity's constructor: the window is only touched later.
     */
    public static ActionBarHelper attach(Activity activity) {
        return new ActionBarHelper(activity);
    }

    public Controller controller() {
        return controller;
    }

    public ActionBar getActionBar() {
        return actionBar;
    }

    public void requestWindowFeature(int featureId) {
        hookWindow();
        activity.getWindow().requestFeature(featureId);
    }

    public void setTheme(int resId) {
        activity.getTheme().applyStyle(resId, true);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        hookWindow();
        activity.getWindow().setContentView(view, params);
    }

    public void addView(View view, ViewGroup.LayoutParams params) {
        activity.getWindow().addContentView(view, params);
    }

    public void postCreate() {
        hookWindow();
    }

    /**
     * Builds the ActionMenu on the platform menu being created and hands it to the activity.
     */
    public boolean createOptionsMenu() {
        if (platformMenu == null || !(activity instanceof MenuCallback)) {
            return false;
        }
        menu = new ActionMenu(activity, platformMenu);
        return ((MenuCallback) activity).onCreateMenu(menu);
    }

    public boolean prepareMenu(Menu platform) {
        return menu != null && menu.getMenu() == platform;
    }

    /**
     * Hands the item being selected to the activity.
     */
    public boolean handleOptionsItem() {
        MenuItem item = selectedItem;
        selectedItem = null;
        if (item == null || !(activity instanceof MenuCallback)) {
            return false;
        }
        ActionMenuItem actionItem = menu != null ? menu.wrap(item) : new ActionMenuItem(item);
        return ((MenuCallback) activity).onMenuItem(actionItem);
    }

    /**
     * The platform opens the panel; only its state is kept.
     */
    public boolean openMenu(int featureId) {
        if (menu != null && isMenuPanel(featureId)) {
            menu.setOpen(true);
        }
        return false;
    }

    public void closePanel(int featureId) {
        if (menu != null && isMenuPanel(featureId)) {
            menu.setOpen(false);
        }
    }

    /**
     * The menu opens as the options panel, or as the action bar's overflow.
     */
    private static boolean isMenuPanel(int featureId) {
        return featureId == Window.FEATURE_OPTIONS_PANEL || featureId == Window.FEATURE_ACTION_BAR;
    }

    /**
     * The helper draws no menu of its own: the platform opens and closes it.
     */
    public boolean isMenuOpen() {
        return false;
    }

    public boolean tryOpenMenu() {
        return false;
    }

    public boolean dispatchKey(KeyEvent event) {
        return false;
    }

    public void invalidateMenu() {
        activity.getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
    }

    public void setProgressVisible(boolean visible) {
        activity.setProgressBarIndeterminateVisibility(visible);
    }

    public void setTitleText(CharSequence title) {
        actionBar.setTitle(title);
    }

    public void onConfigChanged(Configuration config) {
        invalidateMenu();
    }

    public void resume() {
    }

    public void pause() {
        if (menu != null) {
            menu.setOpen(false);
        }
    }

    public void stop() {
        selectedItem = null;
    }

    /**
     * Puts a recorder in front of the activity's window callback: it keeps the menu being created
     * and the item being selected, which the activity's callbacks then hand to this helper.
     */
    private void hookWindow() {
        if (windowHooked) {
            return;
        }
        windowHooked = true;
        final Window window = activity.getWindow();
        final Window.Callback target = window.getCallback();
        InvocationHandler handler = new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                String name = method.getName();
                if (name.equals("onCreatePanelMenu") && ((Integer) args[0]) == Window.FEATURE_OPTIONS_PANEL) {
                    platformMenu = (Menu) args[1];
                } else if (name.equals("onMenuItemSelected")) {
                    selectedItem = (MenuItem) args[1];
                }
                try {
                    return method.invoke(target, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
        };
        window.setCallback((Window.Callback) Proxy.newProxyInstance(Window.Callback.class.getClassLoader(),
                new Class<?>[]{Window.Callback.class}, handler));
    }
}
