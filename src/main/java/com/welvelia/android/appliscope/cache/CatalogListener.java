package com.welvelia.android.appliscope.cache;

/**
 * Callbacks carry results as untyped varargs; onWidgetEvent takes a widget before them.
 */
public interface CatalogListener {

    void onEvent(Object... result);

    void onWidgetEvent(Object widget, Object... result);
}
