package com.welvelia.android.appliscope.model;

/**
 * Numeric fields start at 0 and string fields start empty. The date is kept as unparsed text.
 */
public final class Score extends BaseItemInfo {
    private double average = 0;
    private double total = 0;
    private String title = "";
    private String body = "";
    private String author = "";
    private String date = "";

    public final double getAverage() {
        return this.average;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setAverage(double average) {
        this.average = average;
    }

    /**
     * Two decimals in the default locale. For example, 3.456 gives "3.46", or "3,46" where the
     * comma is the decimal separator.
     */
    public final String getAverageText() {
        return String.format("%.2f", new Object[]{Double.valueOf(this.average)});
    }

    public final void setBody(String body) {
        this.body = body;
    }

    public final void setTotal(double total) {
        this.total = total;
    }

    public final double getTotal() {
        return this.total;
    }

    public final void setAuthor(String author) {
        this.author = author;
    }

    /**
     * Same two-decimal, default-locale formatting as getAverageText.
     */
    public final String getTotalText() {
        return String.format("%.2f", new Object[]{Double.valueOf(this.total)});
    }

    public final void setDate(String date) {
        this.date = date;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getBody() {
        return this.body;
    }

    public final String getAuthor() {
        return this.author;
    }

    public final String getDate() {
        return this.date;
    }
}
