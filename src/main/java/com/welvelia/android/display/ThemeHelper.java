package com.welvelia.android.display;

/**
 * Applies the look of a page when it is shown.
 */
public interface ThemeHelper {

    void apply();
}
