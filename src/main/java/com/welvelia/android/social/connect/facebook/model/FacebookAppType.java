package com.welvelia.android.social.connect.facebook.model;

/**
 * Facebook applications the Facebook connector can log in to
 * 
 */
public enum FacebookAppType {
    /**
     * A null type in FacebookConnector falls back to its appId field.
     */
    FACEBOOK_LIVECONCERTS, FACEBOOK_NEUFBOX, FACEBOOK_GENERIC
}
