/*
 * Keeps decoded bitmaps in two tiers: strong references within an estimated 4 MiB budget, and soft
 * references for evicted or oversized bitmaps that the garbage collector may reclaim.
 * loadFromStorage and fetch pass each non-null bitmap through put, which keeps the tiers, the byte
 * counter and the key queue consistent. get only reads the two tiers and never loads anything.
 */
package com.welvelia.android.appliscope.cache;

import android.app.Application;
import android.graphics.Bitmap;

import com.welvelia.android.appliscope.SFRAppliScopeApplication;
import com.welvelia.android.appliscope.storage.AppDatabase;
import com.welvelia.android.appliscope.storage.ImageStore;
import com.welvelia.android.http.AdException;
import com.welvelia.android.http.HttpClient;
import com.welvelia.android.nav.error.AppException;
import com.welvelia.android.util.image.AssetLoader;
import com.welvelia.android.util.image.SampleMode;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class BitmapCache {

    private static final String TAG = BitmapCache.class.getSimpleName();

    /**
     * Strong tier. The estimated sizes of its entries are what memorySize sums.
     */
    private final Map<String, Bitmap> memoryCache = new HashMap<String, Bitmap>();
    /**
     * Estimated bytes held in memoryCache, counted as width × height × 4.
     */
    private int memorySize = 0;

    /**
     * Eviction order for memoryCache keys, oldest insertion first, because get never moves a key.
     */
    private final Queue<String> lruKeys = new ConcurrentLinkedQueue<String>();
    private final Map<String, SoftReference<Bitmap>> softCache = new HashMap<String, SoftReference<Bitmap>>();


    protected final SFRAppliScopeApplication application;


    public BitmapCache(Application application) {
        this.application = (SFRAppliScopeApplication) application;
    }


    private void put(String url, Bitmap bitmap) {
        // For example, a 100×100 bitmap counts as 40,000 bytes.
        int bitmapSize = bitmap.getWidth() * bitmap.getHeight() * 4;

        final Bitmap oldBitmap = memoryCache.get(url);
        // When a bitmap is replaced, only the size difference is charged, so the old bitmap is not
        // counted twice.
        if (oldBitmap != null) {
            bitmapSize -= oldBitmap.getWidth() * oldBitmap.getHeight() * 4;
        }

        int availableMemory = 1024*1024*4;
        // Bitmaps estimated at 4 MiB or more skip the strong tier and go straight to the soft
        // tier.
        if (availableMemory - bitmapSize > 0) {
            // Adding 40,000 bytes evicts entries until memorySize is at most 4,194,304 − 40,000 =
            // 4,154,304.
            while (memorySize > availableMemory - bitmapSize) {
                String entryKey = lruKeys.poll();
                if (entryKey == null) {
                    break;
                }

                // The key being replaced stays in memoryCache. It leaves the queue here and is
                // added back below.
                if (entryKey.equals(url)) {
                    continue;
                }

                Bitmap bitmapToEvict = memoryCache.remove(entryKey);
                memorySize -= bitmapToEvict.getWidth() * bitmapToEvict.getHeight() * 4;

                // The bitmap is demoted rather than discarded, so get can still return it until
                // the collector clears it.
                softCache.put(entryKey, new SoftReference<Bitmap>(bitmapToEvict));
            }

            memoryCache.put(url, bitmap);
            memorySize += bitmapSize;

            if (!lruKeys.contains(url)) {
                lruKeys.add(url);
            }
        } else {
            softCache.put(url, new SoftReference<Bitmap>(bitmap));
        }
    }


    public final Bitmap get(String url) {
        Bitmap bitmap = memoryCache.get(url);

        if (bitmap == null) {
            // A soft hit is returned but is not promoted back to the strong tier.
            final SoftReference<Bitmap> bitmapRef = softCache.get(url);
            if (bitmapRef != null) {
                bitmap = bitmapRef.get();
                if (bitmap == null) {
                    // The referent was collected, so the stale entry is dropped.
                    softCache.remove(url);
                }
            }
        }

        return bitmap;
    }

    protected final Bitmap loadFromStorage(String url, int reqWidth, int reqHeight, SampleMode mode) throws AppException {
        final ImageStore imageStore = openStore();

        Bitmap bitmap = null;
        // Returns null without touching the cache when the store has no entry or decoding yields
        // null.
        if (imageStore.hasImage(url)) {
            bitmap = imageStore.loadImage(url, reqWidth, reqHeight, mode);
            if (bitmap != null) {
                put(url, bitmap);
            }
        }

        return bitmap;
    }


    public final Bitmap fetch(String url, int reqWidth, int reqHeight, SampleMode mode, Object... args) throws AppException {
        final ImageStore imageStore = openStore();
        final HttpClient httpClient = application.getPushClient();

        try {
            final byte[] imageBytes = httpClient.getImageBytes(url);
            Bitmap bitmap = null;

            if (imageBytes != null) {
                // The raw bytes are stored before decoding, so the stored copy is kept even when
                // decoding yields null.
                imageStore.insertImage(url, imageBytes, args);
                bitmap = AssetLoader.decodeSampledBitmap(imageBytes, reqWidth, reqHeight, mode);
                if (bitmap != null) {
                    put(url, bitmap);
                }
            }

            return bitmap;

        } catch(AdException exc) {
            // Network errors reach callers only as AppException.
            throw new AppException(exc);
        }
    }


    public final void clear() {

        // All three structures and the counter are reset together, so memorySize keeps matching
        // memoryCache.
        memoryCache.clear();
        memorySize = 0;

        softCache.clear();
        lruKeys.clear();
    }


    public final ImageStore openStore() throws AppException {
        // Each call wraps the application database in a new ImageStore. It throws AppException(-3)
        // when no database is available.
        final AppDatabase database = application.getDatabase();
        if (database == null) {
            throw new AppException(-3);
        }

        return new ImageStore(database);
    }


}
