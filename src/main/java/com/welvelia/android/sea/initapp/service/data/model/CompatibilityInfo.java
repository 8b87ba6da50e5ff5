package com.welvelia.android.sea.initapp.service.data.model;

/**
 * Compatibility verdict of the init-app response: status is one of OK, SHOULD_WORK,
 * NOT_COMPATIBLE, MUST_UPGRADE or SHOULD_UPGRADE. storeUrl holds the most times the optional
 * upgrade popup may be shown.
 */
public final class CompatibilityInfo {
    public String status;
    public String message;
    public String upgradeUrl;
    public String storeUrl;
}
