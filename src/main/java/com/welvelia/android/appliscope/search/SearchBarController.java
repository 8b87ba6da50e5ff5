/*
 * Wires the search field that lives in a collapsible action bar menu item. attachSearchView must
 * run first: it stores the host's menu item and its edit text in static fields, and sets up
 * focus-driven keyboard handling, a clear button and expand/collapse handlers. bindSearchAdapter
 * then fills the autocomplete list with app names. It sends a picked suggestion to the item screen
 * and an Enter press to the search screen, collapsing the menu in both cases. Because the field
 * and the menu are static, only one search bar is wired at a time, and the latest successful
 * attach wins.
 */
package com.welvelia.android.appliscope.search;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import com.welvelia.android.appliscope.R;
import com.welvelia.android.appliscope.SFRAppliScope;
import com.welvelia.android.appliscope.model.VersionInfo;
import com.welvelia.android.nav.BaseApplication;
import com.welvelia.android.theme.actionbar.internal.view.menu.ActionMenuItem;

import java.util.Locale;

public class SearchBarController {

    private static final String TAG = SearchBarController.class.getSimpleName();
    /**
     * Set by attachSearchView and used by every listener here. bindSearchAdapter dereferences it
     * directly, so it needs a prior attach that found the edit text.
     */
    private static AutoCompleteTextView searchEditText; // The search bar edit text
    private static ActionMenuItem menu; // The tab screen action bar menu

    /**
     * Interface to be implemented by the host of the controller. Allow to get the tab screen action
     * bar menu.
     */
    public interface TabScreenHost {
        /**
         * Gets the tab screen action bar menu
         * 
         * @return The tab screen action bar menu
         */
        ActionMenuItem getSearchMenuItem();
    }

    public interface SearchCallback {
    }

    // Sets the adapter for the auto complete search bar
    public static void bindSearchAdapter(final SFRAppliScope activity, final BaseApplication app,
            final VersionInfo[] items) {
        // Names are copied in the same order as items, so the unfiltered dropdown row i shows
        // items[i].
        final String[] itemsTitle = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            itemsTitle[i] = items[i].getItemName();
        }

        ArrayAdapter<String> searchAdapter = new ArrayAdapter<String>(activity,
                android.R.layout.simple_list_item_1, itemsTitle);

        // Search bar configuration
        searchEditText.setAdapter(searchAdapter);
        // Returning false lets the touch continue to the text view's normal handling, while the
        // full suggestion list is opened on each touch.
        searchEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
                searchEditText.showDropDown();
                return false;
            }
        });

        // Search bar : when an item is selected, open the screen about the app
        searchEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter filters as the user types, so position points into the filtered
                // list; the ID is therefore recovered by matching the name. With duplicate names
                // the first match wins, and with no match the ID stays null.
                String itemSelected = (String) parent.getItemAtPosition(position);
                // Find the app ID
                String itemSelectedId = null;
                for (VersionInfo itemInfo : items) {
                    if (itemInfo.getItemName().equals(itemSelected)) {
                        itemSelectedId = itemInfo.getItemId();
                        break;
                    }
                }

                // Open the app
                if (activity.getContentHelper().getCurrentPageName().equals("/item")) {
                    // An item page already on top is removed first, so the new page replaces it
                    // instead of stacking.
                    app.getRouter().removeIfTop("/item");
                }
                menu.collapseActionView();
                final Bundle params = new Bundle();
                params.putString("current_app", itemSelectedId);
                params.putString("app_name", itemSelected);
                params.putBoolean("BZS.SA", true);
                app.navigate("/item", params);
            }
        });

        // Search bar : when "Go" is hit, open the screen
        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Enter with empty text returns false, so the key is not consumed.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    String searchText = null;
                    if (SearchBarController.searchEditText.length() > 0) {
                        // Example: "  Maps " becomes "maps". Text made only of spaces passes the
                        // length check and becomes an empty string, which is still sent.
                        searchText = SearchBarController.searchEditText.getText().toString()
                                .toLowerCase(Locale.getDefault()).trim();
                    }
                    if (searchText == null)
                        return false;

                    // Hide virtual keyboard
                    InputMethodManager imm = (InputMethodManager) activity
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        // HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED.
                        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }

                    // Open the search screen
                    Bundle params = new Bundle();
                    params.putString("search_text", searchText);
                    params.putBoolean("BZS.SA", true);
                    // A search page on top is removed, so each query replaces the previous results
                    // instead of stacking.
                    if (activity.getContentHelper().getCurrentPageName().equals("/search")) {
                        app.removeIfTop("/search");
                    }
                    app.navigate("/search", params);
                    menu.collapseActionView();
                    // Consumes the Enter key once the search has been opened.
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Attaches the search view to the tab bar
     * 
     * @param host The host of the controller
     */
    public static void attachSearchView(final TabScreenHost host) {
        // The tab screen action bar menu
        final ActionMenuItem hostMenu = host.getSearchMenuItem();
        // A host without a search item leaves the earlier static menu and field in place and wires
        // nothing new.
        if (hostMenu == null)
            return;
        menu = hostMenu;

        final View menuView = menu.getActionView();

        // The search bar
        searchEditText = (AutoCompleteTextView) menuView.findViewById(R.id.menu_search_edit_text);

        // Without the edit text, only the clear button and the menu handlers are set, and those
        // still use searchEditText when they fire.
        if (searchEditText != null) {
            searchEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable paramEditable) {
                    String value = (paramEditable != null) ? paramEditable.toString() : null;

                    final TabScreenHost box = host;
                }

                @Override
                public void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2,
                        int paramInt3) {
                }

                @Override
                public void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2,
                        int paramInt3) {
                }
            });

            searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    // Gaining focus shows the soft keyboard and losing it hides the keyboard.
                    if (hasFocus) {
                        KeyboardUtil.showKeyboard(searchEditText);
                    } else {
                        KeyboardUtil.hideKeyboard(searchEditText);
                    }
                }
            });
        }

        // Button for deleting the text of the search bar
        final Button deleteTextButton = (Button) (menuView.findViewById(R.id.delete_text));
        if (deleteTextButton != null) {
            deleteTextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View paramView) {
                    // Clears the text in place through the Editable, keeping the same text object
                    // on the field.
                    searchEditText.getText().clear();
                }
            });
        }

        /* Allows programmatically push of the search bar and quit of it */
        menu.setOnActionExpandListener(new ActionMenuItem.OnActionExpandListener() {
            @Override
            public boolean onActionExpand() {

                // Each expand starts with an empty field. Focus and the keyboard follow 500 ms
                // later through DelayedFocus, once the expanded view is on screen.
                searchEditText.getText().clear();

                DelayedFocus.requestFocusDelayed(searchEditText);
                return true;
            }

            @Override
            public boolean onActionCollapse() {
                // On collapse only the keyboard is hidden; the text stays until the next expand
                // clears it.
                KeyboardUtil.hideKeyboard(searchEditText);

                final TabScreenHost host2 = host;
                return true;
            }
        });
    }

    public static void setSearchVisible(final TabScreenHost host, final boolean visible) {
        // Reads the item from the host instead of the static field, so this works even before
        // attachSearchView and does nothing for a null item.
        final ActionMenuItem menu = host.getSearchMenuItem();
        if (menu != null) {
            menu.setVisible(visible);
        }
    }
}
