/*
 * Singleton image cache for thumbnails, previews and icons. Each load first checks the inherited
 * memory tiers and returns a hit at once. On a miss it returns null and queues a RetryableTask.
 * That task tries local storage, requeues itself once for a download, and hands the result to the
 * caller's Callback with the caller's handle. The task brackets its work with the application
 * notifier's pending markers.
 */
package com.welvelia.android.appliscope.cache;

import android.app.Application;
import android.graphics.Bitmap;

import com.welvelia.android.appliscope.SFRAppliScopeApplication;
import com.welvelia.android.appliscope.task.RetryableTask;
import com.welvelia.android.nav.error.AppException;
import com.welvelia.android.util.image.SampleMode;

public class ThumbnailCache extends BitmapCache {

    private static final String TAG2 = ThumbnailCache.class.getSimpleName();

    /**
     * Shared by all tasks. others must hold {callback, handle} in that order, matching the array
     * each task is built with.
     */
    private static final CatalogListener listenerAdapter = new CatalogListener() {
        @Override
        public final void onEvent(Object param, Object... others) {
            final Callback listener = (Callback) others[0];
            final String handle = (String) others[1];

            listener.onBitmapLoaded((Bitmap) param, handle);
        }

        @Override
        public final void onEvent(Object... others) {
            final Callback listener = (Callback) others[0];
            final String handle = (String) others[1];

            listener.onBitmapLoaded(null, handle);
        }
    };


    private static ThumbnailCache instance = null;

    final int thumbnailSize;


    private ThumbnailCache(Application application) {
        super(application);

        // 64 density-independent pixels, which is 96 px at density 1.5 and 128 px at density 2.0.
        this.thumbnailSize = (int) (64 * application.getResources().getDisplayMetrics().density);
    }


    private Bitmap loadBitmap(final String url, final String handle, final int width, final int height, final SampleMode mode, Callback callback, final int type, final int priority) {

        Bitmap bitmap = null;
        // Any other URL gets null and no task is queued, so the callback is never called for it.
        if ((url != null) && url.startsWith("http")) {
            bitmap = get(url);

            // A memory hit is returned directly, and the callback is not invoked.
            if (bitmap == null) {

                final RetryableTask task = new RetryableTask(listenerAdapter, new Object[]{callback, handle}) {

                    @Override
                    public final void onError(Throwable error) {
                        // Closes the pending marker opened in execute before the base error
                        // handling runs.
                        application.getNotifier().endPending();
                        super.onError(error);
                    }


                    @Override
                    public final boolean execute() throws AppException {

                        application.getNotifier().beginPending();

                        boolean isThumb = (type == 1);

                        // The first pass only looks in local storage; a miss reschedules the task to download the image.
                        Bitmap bitmap = loadFromStorage(url, width, height, mode);
                        // A retryLimit above zero marks the requeued pass, so a download is tried.
                        if ((bitmap == null) && (retryLimit > 0)) {
                            bitmap = fetch(url, width, height, mode, isThumb);
                        }
                        
                        // A storage miss with retryLimit 0 sets it to 1, requeues this same task
                        // with a third argument of 0, and ends this run through RetryException.
                        if ((bitmap == null) && (retryLimit == 0)) {
                            retryLimit += 1;
                            application.getConfig().executeGrouped(this, priority, 0);

                            throw new RetryableTask.RetryException();
                        }

                        // Still null if the download pass also failed. No further retry happens
                        // then.
                        this.result = bitmap;
                        return true;
                    }


                    @Override
                    public final void onComplete() {
                        application.getNotifier().endPending();
                        super.onComplete();
                    }

                };

                // The initial submission passes 1 where the requeue passes 0.
                application.getConfig().executeGrouped(task, priority, 1);
            }
        }

        return bitmap;
    }



    /**
     * Hands over the current instance without clearing it. The next getInstance builds a fresh
     * one.
     */
    public static ThumbnailCache detach() {
        final ThumbnailCache mycache = instance;
        instance = null;

        return mycache;
    }


    public static ThumbnailCache getInstance(SFRAppliScopeApplication application) {

        if (instance == null) {
            instance = new ThumbnailCache(application);
        }

        return instance;
    }


    /**
     * Empties both cache tiers and asks the store to delete unused images. Store failures are
     * ignored, so the singleton is still reset.
     */
    public static void destroy() {

        ThumbnailCache mycache = instance;
        if (mycache != null) {
            mycache.clear();
            try {
                mycache.openStore().deleteUnusedImages();
            } catch (AppException exc) {
            }
            instance = null;
        }
    }




    public interface Callback {

        /**
         * handle is returned untouched so the caller can match the bitmap to its request. The
         * bitmap is null on failure.
         */
        void onBitmapLoaded(Bitmap bitmap, String handle);
    }


    /**
     * Thumbnails are sampled to the density-scaled square and use type 1, which stores them with a
     * true flag.
     */
    public final Bitmap loadThumbnail(String url, String handle, Callback callback, int priority) {
        return loadBitmap(url, handle, thumbnailSize, thumbnailSize, SampleMode.BASIC, callback, 1, priority);
    }


    /**
     * Previews and icons pass zero size and no sample mode, and they are stored with a false flag.
     */
    public final Bitmap loadPreview(String url, String handle, Callback callback, int priority) {
        return loadBitmap(url, handle, 0, 0, null, callback, 2, priority);
    }


    public final Bitmap loadIcon(String url, String handle, Callback callback, int priority) {
        return loadBitmap(url, handle, 0, 0, null, callback, 3, priority);
    }


}
