/*
 * Callback contract for the results of loading app data, with one method per kind of result:
 * categories, search results, top downloads, promos, selections, extended infos, attachments,
 * updates and versions, plus onLoadFailed for errors. An implementer must supply every method, and
 * AppListListenerAdapter gives empty bodies to override selectively.
 */
package com.welvelia.android.appliscope.model;

import java.util.EventListener;

public abstract interface AppListListener extends EventListener {

    public abstract void onCategoryUpdated(String category, AppInfo[] appInfos);

    public abstract void onCategoryLoaded(String category, int position, AppInfo[] appInfos, boolean ordered);

    public abstract void onAppInfoChanged(AppInfo appInfo);

    public abstract void onAppInfoUpdated(AppInfo appInfo, String value);

    public abstract void onAppInfosChanged(AppInfo[] appInfos);

    public abstract void onExtendedInfoChanged(ExtendedInfo extendedInfo);

    public abstract void onExtendedInfosChanged(ExtendedInfo[] extendedInfos);

    public abstract void onAppInfosAdded(int position, AppInfo[] appInfos, boolean ordered);

    /**
     * Promo results arrive as Score items, which carry a current and an old price;
     * onFreePromosLoaded uses the same shape.
     */
    public abstract void onAllPromosLoaded(int position, Score[] scores, boolean ordered);

    /**
     * event names the load that failed; messageId is the string resource of its error.
     */
    public abstract void onLoadFailed(int event, int messageId);

    public abstract void onAttachmentsChanged(Attachment[] attachments);

    public abstract void onVersionsChanged(VersionInfo[] versions);

    public abstract void onSearchResultsLoaded(String category, int position, AppInfo[] appInfos, boolean ordered);

    public abstract void onSelectionsLoaded(ExtendedInfo[] extendedInfos);

    public abstract void onTopDownloadsLoaded(int position, AppInfo[] appInfos, boolean ordered);

    public abstract void onFreePromosLoaded(int position, Score[] scores, boolean ordered);

    /**
     * Updates arrive as Attachment items rather than as AppInfo.
     */
    public abstract void onUpdatesLoaded(Attachment[] attachments);
}
