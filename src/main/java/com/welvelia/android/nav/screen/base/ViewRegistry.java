package com.welvelia.android.nav.screen.base;

import android.net.Uri;

import com.welvelia.android.nav.Screen;

import java.util.HashMap;

/**
 * {@link java.util.HashMap} interface for views.
 * <pre>{@code
 * ViewRegistry views = new ViewRegistry();
 * views.registerAll(screenA, screenB);
 * }</pre>
 *
 */
public final class ViewRegistry extends HashMap<String, Screen> {

    /**
     * Automatic registration.
     * @param screens a list of {@link com.welvelia.android.nav.Screen} to register
     */
    public final void registerAll(final Screen... screens) {
        // A view id claimed by several screens maps to the one registered last.
        for (Screen s : screens) {
            for (String viewId : s.getViewIds()) {
                put(viewId, s);
            }
        }
    }

    /**
     * Destroy all registered views.
     */
    public final void destroyAll() {
        // A screen registered under several ids is destroyed once per id.
        for (Screen s : values()) {
            s.onDestroy();
        }
    }


    /**
     * Hierarchical registry system.
     *
     * @param key the key used for searching the view
     * @return the view from the registry, null if key does not match any view
     */
    public final Screen findView(Object key) {
        Screen view = null;
        Object k = key;

        // Looks up the key, then its parent path, until a match is found, the id has no slash or is
        // shorter than 2 characters; e.g. "a/b/c", then "a/b", then "a". Keys that are not Strings
        // return null.
        while (k instanceof String) {
            // super.get avoids recursing into the overridden get.
            view = super.get((String) k);
            if (view != null || k == null) {
                break;
            }
            String viewId = (String) k;
            if (viewId.length() < 2 || viewId.indexOf('/') < 0) {
                break;
            }
            Uri uri = Uri.parse(viewId);
            k = viewId.substring(0, viewId.length() - uri.getLastPathSegment().length() - 1);
        }
        return view;
    }

    /**
     * Only get is hierarchical; containsKey and the other map methods still match exact keys.
     */
    @Override
    public final Screen get(Object key) {
        return findView(key);
    }

}
