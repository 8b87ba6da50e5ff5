package com.welvelia.android.ads.core.callback;

/**
 * Told the outcome of an ad load: the ad and the caller's arguments on success, the arguments
 * alone on failure.
 */
public interface AdCallback {

    void onSuccess(Object result, Object... args);

    void onFailure(Object... args);
}
