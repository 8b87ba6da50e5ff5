package com.welvelia.android.storage;

/**
 * <p>Titre : StorageListener</p>
 */
public interface StorageListener {
}
