package com.welvelia.android.theme.view.assistance;

/**
 * 
 * POJO bean for help content
 *
 */
public final class HelpContent {
    /** Content name */
    private String name = null;
    /** Content category */
    private String category = null;
    /** HTML content */
    private String html = null;
    /** Content key */
    private String key = null;
    /** Content rank */
    private int rank = -1;

    /**
     * 
     * Default constructor
     */
    public HelpContent() {

    }

    /**
     * @return the html
     */
    public final String getHtml() {
        return this.html;
    }

    /**
     * @param html the html to set
     */
    public final void setHtml(final String html) {
        this.html = html;
    }

    /**
     * @return the key
     */
    public final String getKey() {
        return this.key;
    }

    /**
     * @param key the key to set
     */
    public final void setKey(final String key) {
        this.key = key;
    }

    @Override
    public final String toString() {       
        return "";
    }

}
