/*
 * Contract for an app entry: extends ItemInfo's id, name, version and source with listing getters,
 * setters for download count, permissions, screenshots and subtitle, and the derived getId and
 * isComplete. In AppDetails, which implements it, the array getters return null until the arrays
 * are set.
 */
package com.welvelia.android.appliscope.model;

public abstract interface AppInfo extends ItemInfo {
    public abstract Long getDate();

    public abstract long getDownloadCount();

    /**
     * In AppDetails this is parsed from the url and is separate from getItemId, which is the value
     * equals compares.
     */
    public abstract String getId();

    public abstract String getReleaseNote();

    public abstract void setDownloadCount(long downloadCount);

    public abstract void setPermissions(String[] permissions);

    public abstract void setScreenshots(String[] screenshots);

    public abstract void setSubtitle(String subtitle);

    public abstract String getPackageName();

    public abstract String[] getScreenshots();

    public abstract String[] getPermissions();

    public abstract String[] getCategories();

    public abstract String[] getTags();

    public abstract String[] getLanguages();

    public abstract String[] getReviews();

    public abstract String getIconUrl();

    public abstract String getSubtitle();

    public abstract String getTitle();

    public abstract String getDeveloper();

    public abstract String getCategory();

    public abstract String getPrice();

    public abstract String getUrl();

    public abstract boolean isComplete();

    public abstract boolean isEditorChoice();

    public abstract boolean isFeatured();

    public abstract boolean isPaid();
}
