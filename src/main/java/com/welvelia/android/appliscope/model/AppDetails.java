/*
 * Holds one app's listing data in plain fields set and read through accessors, on top of the id,
 * name, version and source kept by BaseItemInfo. Only two members derive anything: getId cuts text
 * out of the url, and isComplete checks id, name and source. equals treats any AppInfo with the
 * same item id as the same app, and BaseList removes duplicates with equals, so its lists keep one
 * entry per item id. String fields start as empty text while the array fields start as null, so
 * readers of the arrays must handle null.
 */
package com.welvelia.android.appliscope.model;

public class AppDetails extends BaseItemInfo implements AppInfo {
    private static final String TAG = AppDetails.class.getSimpleName();
    protected long date = 0L;
    private String title = "";
    private String developer = "";
    private String category = "";
    private String url = "";
    private String packageName = "";
    private boolean paid = false;
    private boolean featured = false;
    private String iconUrl = "";
    private String fullDescription = "";
    private String summary = "";
    private boolean editorChoice = false;
    /**
     * The array fields stay null until a setter runs; setters and getters hand over the caller's
     * array reference without copying it.
     */
    private String[] screenshots = null;
    private String[] permissions = null;
    private String[] categories = null;
    private String[] tags = null;
    private String[] reviews = null;
    private String[] languages = null;
    private boolean hasUpdate = false;
    private boolean hasWarning = false;
    private String price = "";
    private String releaseNote = "";
    private int maxSdk = 0;
    private int minSdk = 0;
    private String subtitle = "";
    private long downloadCount = 0L;

    public final String getId()
    {
        String str = null;
        // lastIndexOf finds the last marker; with no marker i is -1 and the method returns null,
        // which also happens for the default empty url.
        int i = this.url.lastIndexOf("details?id=");
        if (i >= 0) {
            // Skips the 11-character marker: a url ending in details?id=com.example.app gives
            // com.example.app, and a url that ends right at the marker gives an empty string.
            str = this.url.substring(i + "details?id=".length());
        }
        return str;
    }

    public final void setDownloadCount(long downloadCount) {
        this.downloadCount = downloadCount;
    }

    /**
     * The Long is unboxed into the primitive field, so passing null throws NullPointerException.
     */
    public final void setDate(Long date) {
        this.date = date;
    }

    public final void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public final void setFeatured(boolean featured) {
        this.featured = featured;
    }

    public final void setPermissions(String[] permissions) {
        this.permissions = permissions;
    }

    /**
     * Boxes the stored value; before any setDate call it returns 0.
     */
    public final Long getDate() {
        return Long.valueOf(this.date);
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setScreenshots(String[] screenshots) {
        this.screenshots = screenshots;
    }

    public final void setDeveloper(String developer) {
        this.developer = developer;
    }

    public final void setCategories(String[] categories) {
        this.categories = categories;
    }

    public final boolean isEditorChoice() {
        return this.editorChoice;
    }

    public final void setCategory(String category) {
        this.category = category;
    }

    public final void setTags(String[] tags) {
        this.tags = tags;
    }

    public final boolean isPaid() {
        return this.paid;
    }

    /**
     * getId derives its result from this value, so setting the url also changes the id.
     */
    public final void setUrl(String url) {
        this.url = url;
    }

    public final void setReviews(String[] reviews) {
        this.reviews = reviews;
    }

    public final boolean isFeatured() {
        return this.featured;
    }

    /**
     * Only item ids are compared, and title, url and every other field are ignored. A non-AppInfo,
     * including null, gives false, and a null item id on this object throws NullPointerException.
     */
    public boolean equals(Object other) {
        boolean bool;
        if ((other instanceof AppInfo))
            bool = getItemId().equals(((AppInfo) other).getItemId());
        else {
            bool = false;
        }
        return bool;
    }

    public final String getIconUrl() {
        return this.iconUrl;
    }

    public final void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public final void setLanguages(String[] languages) {
        this.languages = languages;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public final String getDeveloper() {
        return this.developer;
    }

    public final void setPrice(String price) {
        this.price = price;
    }

    public final String getCategory() {
        return this.category;
    }

    public final void setReleaseNote(String releaseNote) {
        this.releaseNote = releaseNote;
    }

    public final String getUrl() {
        return this.url;
    }

    public final String getPrice() {
        return this.price;
    }

    public final String getPackageName() {
        return this.packageName;
    }

    public final String[] getScreenshots() {
        return this.screenshots;
    }

    public final String[] getPermissions() {
        return this.permissions;
    }

    public final String[] getCategories() {
        return this.categories;
    }

    public final String[] getTags() {
        return this.tags;
    }

    public final String[] getLanguages() {
        return this.languages;
    }

    public final String[] getReviews() {
        return this.reviews;
    }

    public final String getSubtitle() {
        return this.subtitle;
    }

    public final boolean isComplete() {
        boolean bool;
        // Example: id "a" and name "b" with the default empty source give false, and setting any
        // non-empty source makes it true. A null itemSource throws NullPointerException from
        // equals.
        if ((super.hasRequiredFields()) && (!this.itemSource.equals("")))
            bool = true;
        else
            bool = false;
        return bool;
    }

    public String toString() {
        return "";
    }

    public final String getReleaseNote() {
        return this.releaseNote;
    }

    public final long getDownloadCount() {
        return this.downloadCount;
    }
}
