/*
 * Decides whether an app database lives in the app's internal database directory or on external
 * storage, and moves an existing database file to the chosen side when getDatabaseFile asks for
 * it. The choice rests on three flags loaded from preferences in the constructor: forceInternal,
 * plus externalAvailable and externalWriteable, which updateStorageState refreshes from
 * Environment.getExternalStorageState. startMonitoring registers a receiver that reruns
 * updateStorageState on media mount and removal broadcasts. stopMonitoring unregisters that
 * receiver and saves the two availability flags back to preferences. forceInternalStorage stops
 * monitoring and saves the internal-only choice.
 */
package com.welvelia.android.storage;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import com.welvelia.android.base.files.StorageFiles;
import com.welvelia.android.identity.PrefsHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * <p>Titre : DatabasePathResolver</p>
 */
public final class DatabasePathResolver {

    /**
     * Stored here, but updateStorageState only null-checks it and never calls it.
     */
    private final StorageListener listener;
    private final Application app;

    private BroadcastReceiver receiver;
    /**
     * Tells start and stopMonitoring whether receiver is registered with app, so each registers or
     * unregisters it at most once per pair of calls.
     */
    private Boolean receiverRegistered = false;

    /**
     * Last known external storage state. It is seeded from preferences so that getDatabaseFile
     * uses the state saved by the last stopMonitoring until a fresh reading is taken.
     */
    private boolean externalAvailable = false;
    private boolean externalWriteable = false;
    /**
     * Defaults to true when the preference was never written, so internal storage is used and
     * startMonitoring does nothing unless the preference holds false.
     */
    private boolean forceInternal = false;

    /**
     * Queries no storage state itself; startMonitoring or usesExternalStorage take a fresh
     * reading.
     */
    public DatabasePathResolver(Application app, StorageListener listener) {
        this.app = app;
        this.listener = listener;
        this.externalAvailable = PrefsHelper.getBoolean(app, "ExternalStorageAvailable", false);
        this.externalWriteable = PrefsHelper.getBoolean(app, "ExternalStorageWriteable", false);
        this.forceInternal = PrefsHelper.getBoolean(app, "ForceInternalStorage", true);
    }

    /**
     * Copies sourceFile's bytes over destFile through file channels, creating destFile if it is
     * absent. FileOutputStream truncates an existing destination, so the result is an exact copy
     * rather than a merge. Any IOException propagates after whatever was opened has been closed.
     */
    private static void copyFile(File sourceFile, File destFile) throws IOException {
        if (!destFile.exists()) {
            destFile.createNewFile();
        }

        FileChannel source = null;
        FileChannel destination = null;
        FileInputStream fis = null;
        FileOutputStream fos = null;

        try {
            fis = new FileInputStream(sourceFile);
            fos = new FileOutputStream(destFile);
            source = fis.getChannel();
            destination = fos.getChannel();

            // transferFrom may move fewer bytes than asked, so count adds up the bytes written and
            // each pass asks for the rest at offset count. E.g. with size 10, a first pass of 6
            // leaves count at 6 and asks for 4 more, ending at 10. A zero-length source stops
            // after one call.
            long count = 0;
            long size = source.size();
            while ((count += destination.transferFrom(source, count, size - count)) < size) ;

        } finally {
            if (destination != null) {
                destination.close();
            }
            if (fos != null) {
                fos.close();
            }
            if (source != null) {
                source.close();
            }
            if (fis != null) {
                fis.close();
            }
        }
    }

    /**
     * Returns the internal file when forceInternal is set or external storage isn't writeable, and
     * the external file otherwise. It first moves an existing database toward the returned
     * location, then deletes the other location. When both files already exist nothing is moved:
     * e.g. with forceInternal true the internal file is kept and the external one deleted.
     * externalWriteable is only as fresh as the last updateStorageState.
     */
    public final File getDatabaseFile(String name) {
        final File internal = app.getDatabasePath(name);
        final File external = StorageFiles.getExternalDatabaseFile(app, name);

        if (forceInternal || !externalWriteable) {
            // External storage disabled or not writeable, move potential existing file to internal storage
            if (external.exists() && !internal.exists()) {
                // Copy database from external database to internal
                boolean renamed = external.renameTo(internal);
                // renameTo returns false, for instance, when the two paths lie on different
                // filesystems, so a byte copy is the fallback.
                if (!renamed) {
                    try {
                        copyFile(external, internal);
                    } catch (Exception ex) {
                    }
                }
            }
            // Remove database from external if possible
            external.delete();
            // Use internal database in all cases
            return internal;
        } else {
            // External storage enabled and writeable, if a database exists on internal storage, move it to external
            if (internal.exists() && !external.exists()) {
                // Copy database from internal database to external
                boolean renamed = internal.renameTo(external);
                // Same rename-then-copy fallback as the internal branch, in the other direction.
                if (!renamed) {
                    try {
                        copyFile(internal, external);
                    } catch (Exception ex) {
                    }
                }
            }
            // Always remove database from internal storage
            internal.delete();
            // Return the external database
            return external;
        }
    }

    /**
     * Does nothing when storage is forced internal, since the location can't change then.
     */
    public final void startMonitoring() {
        if (!forceInternal) {
            synchronized (receiverRegistered) {
                if (!receiverRegistered) {
                    this.receiver = new BroadcastReceiver() {
                        @Override
                        public final void onReceive(Context context, Intent intent) {
                            DatabasePathResolver.this.updateStorageState();
                        }
                    };
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
                    filter.addAction(Intent.ACTION_MEDIA_REMOVED);
                    // Media broadcasts carry a file: data URI for the mount point, and an
                    // IntentFilter without a data scheme doesn't match intents that carry data, so
                    // the receiver would never fire without this line.
                    filter.addDataScheme("file");
                    this.app.registerReceiver(receiver, filter);
                    // Takes a first reading right away, since the broadcasts only report later
                    // changes.
                    this.updateStorageState();
                    receiverRegistered = true;
                }
            }
        }
    }

    public final void stopMonitoring() {
        if (!forceInternal) {
            synchronized (receiverRegistered) {
                if (receiverRegistered) {
                    this.app.unregisterReceiver(this.receiver);
                    // Saved so the next constructor starts from the last state seen rather than
                    // from false.
                    PrefsHelper.putBoolean(app, "ExternalStorageAvailable", externalAvailable);
                    PrefsHelper.putBoolean(app, "ExternalStorageWriteable", externalWriteable);
                    receiverRegistered = false;
                }
            }
        }
    }

    /**
     * stopMonitoring is called before forceInternal is set because it does nothing once
     * forceInternal is true. In the other order the receiver would stay registered.
     */
    public final void forceInternalStorage() {
        stopMonitoring();
        this.forceInternal = true;
        PrefsHelper.putBoolean(app, "ForceInternalStorage", forceInternal);
    }

    /**
     * Refreshes the state first, so the answer reflects the current mount whether or not
     * monitoring is running.
     */
    public final boolean usesExternalStorage() {
        updateStorageState();
        return !this.forceInternal && this.externalWriteable;
    }

    /**
     * Maps the storage state onto the two flags: MOUNTED gives available and writeable,
     * MOUNTED_READ_ONLY gives available only, and any other state clears both. It then compares
     * the new flags with the previous values to detect storage loss or arrival.
     */
    final void updateStorageState() {

        final boolean prevExternalAvailable = externalAvailable;
        final boolean prevExternalWriteable = externalWriteable;

        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            externalAvailable = true;
            externalWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            externalAvailable = true;
            externalWriteable = false;
        } else {
            // No external storage available
            externalAvailable = false;
            externalWriteable = false;
        }

        // Matches a change such as MOUNTED followed by REMOVED or MOUNTED_READ_ONLY.
        if (prevExternalWriteable && !externalWriteable) {
            // External storage removed
            if (listener != null) {
                // The listener is not notified
            }
        }

        // Matches e.g. REMOVED then MOUNTED. A change from read-only to mounted doesn't match,
        // because externalAvailable was already true.
        if (!prevExternalAvailable && externalWriteable) {
            // External storage ready
            if (listener != null) {
                // The listener is not notified
            }
        }
    }

    /**
     * Unregisters the receiver if monitoring was left on when the resolver is collected; when that
     * happens is up to the garbage collector.
     */
    @Override
    public final void finalize() {
        stopMonitoring();
    }
}
