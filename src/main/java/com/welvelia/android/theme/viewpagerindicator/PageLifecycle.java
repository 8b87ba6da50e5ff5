package com.welvelia.android.theme.viewpagerindicator;

/**
 * Interface permettant au {@link TabbedFragment} d'informer ses fragments fils des modifications d'affichage de page 
 */
public interface PageLifecycle
{
    /**
     * Called by TabbedFragment when the page selection of its pager changes.
     */
    public void onPageShown();

    public void onPageHidden();
}
