/*
 * Gives every AppListListener method an empty body, so a listener can extend it and override only
 * the events it cares about; any event it leaves alone is dropped without effect. Being abstract,
 * it is used only through a subclass, such as an anonymous one.
 */
package com.welvelia.android.appliscope.model;

public abstract class AppListListenerAdapter implements AppListListener {

    @Override
    public void onAppInfosAdded(int position, AppInfo[] appInfos, boolean ordered) {}

    @Override
    public void onAllPromosLoaded(int position, Score[] scores, boolean ordered) {}

    @Override
    public void onAppInfosChanged(AppInfo[] appInfos) {}

    @Override
    public void onAppInfoUpdated(AppInfo appInfo, String value) {}

    @Override
    public void onAppInfoChanged(AppInfo appInfo) {}

    @Override
    public void onSearchResultsLoaded(String category, int position, AppInfo[] appInfos, boolean ordered) {}

    @Override
    public void onExtendedInfoChanged(ExtendedInfo extendedInfo) {}

    @Override
    public void onCategoryUpdated(String category, AppInfo[] appInfos) {}

    @Override
    public void onAttachmentsChanged(Attachment[] attachments) {}

    @Override
    public void onExtendedInfosChanged(ExtendedInfo[] extendedInfos) {}

    /**
     * Load failures reach a subclass only if it overrides this method, and otherwise they are
     * ignored, so a listener that must report errors needs its own onLoadFailed.
     */
    @Override
    public void onLoadFailed(int event, int messageId) {}

    @Override
    public void onSelectionsLoaded(ExtendedInfo[] extendedInfos) {}

    @Override
    public void onTopDownloadsLoaded(int position, AppInfo[] appInfos, boolean ordered) {}

    @Override
    public void onUpdatesLoaded(Attachment[] attachments) {}

    @Override
    public void onFreePromosLoaded(int position, Score[] scores, boolean ordered) {}

    @Override
    public void onVersionsChanged(VersionInfo[] versions) {}

    @Override
    public void onCategoryLoaded(String category, int position, AppInfo[] appInfos, boolean ordered) {}
}
