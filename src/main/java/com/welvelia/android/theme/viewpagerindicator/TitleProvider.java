package com.welvelia.android.theme.viewpagerindicator;

/**
 * TitleProvider is an interface for the adapter used to provide titles.
 * It is used in {@link TitlePageIndicator}.
 */
public interface TitleProvider
{
    /**
     * The title must not be null, because TitlePageIndicator measures it and may upper-case it.
     */
    public String getPageTitle(int position);
}
