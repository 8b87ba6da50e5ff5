package com.welvelia.android.sea.initapp.service.data.model;

/**
 * A launch count limit of the init-app response.
 */
public final class NpsLimit {
    public NpsCode type;
    public int value;
}
