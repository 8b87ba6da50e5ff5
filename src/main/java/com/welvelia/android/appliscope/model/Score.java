/*
 * Priced item holding current and old prices as doubles plus category, rating, date and url text;
 * the two text getters format either price for display.
 */
package com.welvelia.android.appliscope.model;

public final class Score extends BaseItemInfo {
    private double price = 0;
    private double oldPrice = 0;
    private String category = "";
    private String rating = "";
    /**
     * Stored as text here, unlike the long dates in AppDetails and Attachment.
     */
    private String date = "";
    private String url = "";

    public final double getPrice() {
        return this.price;
    }

    public final void setCategory(String category) {
        this.category = category;
    }

    public final void setPrice(double price) {
        this.price = price;
    }

    public final String getPriceText() {
        // %.2f rounds to two decimals using the default locale, so 3.456 becomes 3.46, shown as
        // 3,46 where the comma is the decimal separator; the default 0 becomes 0.00.
        return String.format("%.2f", new Object[]{Double.valueOf(this.price)});
    }

    public final void setRating(String rating) {
        this.rating = rating;
    }

    public final void setOldPrice(double oldPrice) {
        this.oldPrice = oldPrice;
    }

    public final double getOldPrice() {
        return this.oldPrice;
    }

    public final void setDate(String date) {
        this.date = date;
    }

    /**
     * Same two-decimal, default-locale formatting as getPriceText.
     */
    public final String getOldPriceText() {
        return String.format("%.2f", new Object[]{Double.valueOf(this.oldPrice)});
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final String getCategory() {
        return this.category;
    }

    public final String getRating() {
        return this.rating;
    }

    public final String getDate() {
        return this.date;
    }

    public final String getUrl() {
        return this.url;
    }
}
