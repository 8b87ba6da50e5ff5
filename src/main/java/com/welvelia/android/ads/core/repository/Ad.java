package com.welvelia.android.ads.core.repository;

import android.graphics.Bitmap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An ad as the ad server describes it: the JSON object it sent, with the bitmaps fetched for it.
 */
public final class Ad {

    public enum Type {
        EMPTY, SIMPLE_BANNER, SIMPLE_BANNER_DYN, INTERSTITIAL_BANNER, INTERSTITIAL_BANNER_DYN,
        EXPANDABLE_BANNER, EXPANDABLE_BANNER_DYN, RETRACTABLE_BANNER
    }

    private final JSONObject json;
    private final Type type;
    private Bitmap bitmap;
    private Bitmap altBitmap;

    /**
     * An unknown or missing type gives an EMPTY ad.
     */
    public Ad(JSONObject json) throws JSONException {
        this.json = json;
        Type parsed = Type.EMPTY;
        try {
            parsed = Type.valueOf(json.optString("type", "EMPTY"));
        } catch (IllegalArgumentException e) {
            // unknown type: nothing to show
        }
        this.type = parsed;
    }

    public JSONObject getJson() {
        return json;
    }

    public Type getType() {
        return type;
    }

    public String getId() {
        return json.optString("id", null);
    }

    public String getDid() {
        return json.optString("did", null);
    }

    public String getTdid() {
        return json.optString("tdid", null);
    }

    /** Epoch milliseconds, as the manager stores it under expire_tic. */
    public long getExpiry() {
        return json.optLong("expire_tic", 0L);
    }

    public Object getDynamicContent() {
        return json.opt("dynamic_content");
    }

    public boolean isDynamic() {
        return getDynamicContent() != null;
    }

    public String getImageUrl() {
        return json.optString("image_url", null);
    }

    public String getDynamicImageUrl() {
        return json.optString("dynamic_image_url", null);
    }

    public String getAltImageUrl() {
        return json.optString("alt_image_url", null);
    }

    public String getExpandedUrl() {
        return json.optString("expanded_url", null);
    }

    public String getContentUrl() {
        return json.optString("content_url", null);
    }

    public String getLink() {
        return json.optString("link", null);
    }

    public String getDefaultLink() {
        return json.optString("default_link", null);
    }

    public String getTarget() {
        return json.optString("target", null);
    }

    public boolean isAutoClose() {
        return json.optBoolean("auto_close", false);
    }

    /** Seconds. */
    public int getAutoCloseDelay() {
        return json.optInt("auto_close_delay", 0);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getAltBitmap() {
        return altBitmap;
    }

    public void setAltBitmap(Bitmap altBitmap) {
        this.altBitmap = altBitmap;
    }
}
