package com.welvelia.android.appliscope.cache;

/**
 * Callbacks carry results as untyped varargs: a failure passes the request's arguments, a
 * success passes the result before them.
 */
public interface CatalogListener {

    void onEvent(Object... result);

    void onEvent(Object result, Object... args);
}
