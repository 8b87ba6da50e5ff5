/*
 * Empty marker type that CacheNotifier casts observers to when unregistering them.
 */
package com.welvelia.android.appliscope.cache.observer;

public interface CacheObserver {}
