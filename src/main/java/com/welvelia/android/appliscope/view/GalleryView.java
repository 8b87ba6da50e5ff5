/*
 * Shows the images of one AppInfo in a horizontal Gallery. The adapter builds one ImageView per
 * position and keeps it in bitmapCache through soft references, so views are reused until memory
 * pressure clears them or clearCache runs. showItem loads the URL and key arrays and selects a
 * position, while setLayout and setListMode supply the width, offset and mode used to size each
 * image. Images arrive either at once from ThumbnailCache or later through the adapter's callback.
 * The callback updates the cached holder, retries with a preview and evicts holders whose image
 * never loads.
 */
package com.welvelia.android.appliscope.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.welvelia.android.appliscope.R;
import com.welvelia.android.appliscope.cache.ThumbnailCache;
import com.welvelia.android.appliscope.model.AppInfo;
import com.welvelia.android.nav.ViewProvider;

import java.lang.ref.SoftReference;
import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public class GalleryView implements ViewProvider {
    private static final String TAG = GalleryView.class.getSimpleName();
    private final View view;
    private final Gallery gallery;
    private GalleryAdapter adapter;
    /**
     * Maps a gallery position to its holder; once the runtime clears a soft reference, getView
     * rebuilds that holder. Puts and removes lock on the map itself.
     */
    protected final HashMap<Integer, SoftReference<GalleryHolder>> bitmapCache;
    /**
     * Both stay -1 until setLayout runs and feed the size formula in getView, so setLayout should
     * come first; with the defaults the computed width is negative.
     */
    private int offset = -1;
    private int width = -1;
    private boolean listMode;

    public GalleryView(Context context, ThumbnailCache imageLoader) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.view = inflater.inflate(R.layout.gallery, null);
        this.gallery = (Gallery) view.findViewById(R.id.gallery);
        gallery.setUnselectedAlpha(1.0f);
        this.adapter = new GalleryAdapter(context, imageLoader, gallery);
        this.gallery.setAdapter(adapter);
        this.bitmapCache = new HashMap<Integer, SoftReference<GalleryHolder>>();
    }

    /**
     * Clear the bitmap cache
     */
    public final void clearCache() {
        bitmapCache.clear();
        // Requests a collection after dropping the map so the released holders and their bitmaps
        // can be reclaimed sooner.
        System.gc();
    }

    public final void setLayout(int w, int off) {
        width = w;
        offset = off;
    }

    /**
     * getLanguages is used as image URLs and getReviews as keys, indexed by the same position.
     * bitmapCache is not cleared here, so a holder cached for a position keeps its image until
     * clearCache runs or it is reclaimed.
     */
    public final void showItem(AppInfo currentApp, int position) {

        /* Update the adapter with the new item */
        adapter.setImages(currentApp.getLanguages(), currentApp.getReviews());
        adapter.notifyDataSetChanged();
        /* Select the requested position */
        gallery.setSelection(position);
    }

    public final void setListMode(boolean inListMode) {
        this.listMode = inListMode;
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Per-position state: the view shown, how many callbacks may still trigger a preview retry,
     * and the width-to-height ratio used for sizing.
     */
    private static final class GalleryHolder {
        ImageView image;
        int loadCount;
        float aspectRatio;
    }

    @Override
    public final View getView2() {
        return view;
    }

    public final class GalleryAdapter extends BaseAdapter {

        final ThumbnailCache imageLoader;
        private Context context;
        final Gallery gallery;
        private String[] imageUrls;
        private String[] imageKeys;

        public GalleryAdapter(Context ctx, ThumbnailCache imageLoader, Gallery g) {
            this.context = ctx;
            this.imageLoader = imageLoader;
            this.gallery = g;
        }

        public final void setImages(String[] urls, String[] keys) {
            this.imageUrls = urls;
            this.imageKeys = keys;
        }

        /**
         * {@inheritDoc}
         *
         * @see android.widget.Adapter#getCount()
         */
        @Override
        public final int getCount() {
            if (imageUrls == null) {
                return 0;
            }
            
            return imageUrls.length;
        }

        /**
         * {@inheritDoc}
         *
         * @see android.widget.Adapter#getItem(int)
         */
        @Override
        public final Object getItem(int position) {
            return Integer.valueOf(position);
        }

        /**
         * {@inheritDoc}
         *
         * @see android.widget.Adapter#getItemId(int)
         */
        @Override
        public final long getItemId(int position) {
            return position;
        }

        /**
         * {@inheritDoc}
         *
         * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
         */
        @Override
        public final View getView(final int position, View convertView, ViewGroup parent) {
            GalleryHolder holder = null;
            // A holder whose soft reference was cleared reads as null here and is rebuilt below,
            // like a position seen for the first time; convertView is never used.
            if (bitmapCache.containsKey(position)) {
                holder = bitmapCache.get(position).get();
            }

            // Handle the case where the new image is not yet loaded.
            if (holder == null) {
                /* Create the image view and add it in the cache */
                holder = new GalleryHolder();
                holder.image = new ImageView(context);
                // The tag is the position as text, the same string passed as the load key, so the
                // callback can find this view with findViewWithTag.
                holder.image.setTag("" + position);
                // Allows two callbacks. The first drops the count to 1 and may still retry with a
                // preview; the second reaches 0 and stops retrying.
                holder.loadCount = 2;

                /* Load the image */
                Bitmap bitmap = imageLoader.loadIcon(this.imageUrls[position], "" + position, callback, 8);
                /* apply the resulting bitmap to the view */
                if (bitmap != null) {
                    holder.image.setImageBitmap(bitmap);
                } else {
                    // When no bitmap comes back at once, an image already in memory under the key
                    // is shown. Only this path sets aspectRatio before the callback arrives.
                    Bitmap memoryBitmap = imageLoader.get(this.imageKeys[position]);
                    if (memoryBitmap != null) {
                        holder.aspectRatio = ((float) memoryBitmap.getWidth()) / ((float) memoryBitmap.getHeight());
                        holder.image.setImageBitmap(memoryBitmap);
                    } else {
                        holder.image.setImageDrawable(new ColorDrawable(0xaaffffff));
                    }
                }

                /* Tweak the options to ease the use of gallery */
                holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
                holder.image.setAdjustViewBounds(true);
                synchronized (bitmapCache) {
                    bitmapCache.put(position, new SoftReference<GalleryHolder>(holder));
                }
            }
            // In list mode the image takes the whole width minus a margin
            if (listMode) {
                // In list mode each image is width - 60 wide; for example, a width of 720 gives
                // 660 pixels.
                android.widget.Gallery.LayoutParams param = new android.widget.Gallery.LayoutParams(width - 60,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                holder.image.setLayoutParams(param);
            } else {
                Resources res = context.getResources();
                float ratio = holder.aspectRatio;
                // Width follows the image ratio. With offset 300, width 800, a title bar height of
                // 50 and ratio 1.5, size is (200 + 1125) / 2 = 662. While aspectRatio is still 0,
                // the result is just (offset - 100) / 2.
                int size = (offset - 100 + (int) ((width - res.getDimensionPixelSize(R.dimen.title_bar_h)) * ratio)) / 2;
                android.widget.Gallery.LayoutParams param = new android.widget.Gallery.LayoutParams(size,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                holder.image.setLayoutParams(param);
            }
            return holder.image;
        }

        /**
         * A callback that is called when an image has been loaded.
         * It applies the bitmap on the matching image view.
         */
        private ThumbnailCache.Callback callback = new ThumbnailCache.Callback() {
            @Override
            public final void onBitmapLoaded(final Bitmap bitmap, final String key) {
                GalleryHolder holder = null;
                final Integer position = Integer.valueOf(key);
                if (bitmapCache.containsKey(position)) {
                    holder = bitmapCache.get(position).get();
                }

                /* Manage the holder if not present */
                if (holder == null) {
                    // Without a cached holder, the view is looked up by tag in the gallery; if the
                    // gallery no longer shows it, the result is dropped.
                    ImageView image = (ImageView) GalleryView.this.gallery.findViewWithTag(key);
                    if (image == null) {
                        return;
                    }
                    holder = new GalleryHolder();
                    holder.image = image;
                    // A holder rebuilt here starts at 1 and is not decremented on this call, so a
                    // missing bitmap still gets one preview retry.
                    holder.loadCount = 1;
                    synchronized (bitmapCache) {
                        bitmapCache.put(position, new SoftReference<GalleryHolder>(holder));
                    }
                } else {
                    holder.loadCount--;
                }

                /* Try to reload the thumbnail if null */
                Bitmap newBitmap = bitmap;
                if ((bitmap == null) && (holder.loadCount > 0)) {
                    // The retry passes this same callback, so a late result comes back through
                    // this method and decrements loadCount again; loadPreview may also return a
                    // bitmap at once.
                    newBitmap = imageLoader.loadPreview(imageKeys[position], key, callback, 8);
                }

                /* Display the bitmap */
                if (newBitmap != null) {
                    holder.image.setImageBitmap(newBitmap);

                    holder.aspectRatio = ((float) newBitmap.getWidth()) / ((float) newBitmap.getHeight());

                    GalleryView.this.gallery.invalidate();
                } else {
                    /* Clean the item from the cache if not found */
                    holder.image.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (bitmapCache) {
                                // Runs one second later through the view's message queue. After
                                // removal, the next getView for this position builds a new holder
                                // and starts loading again.
                                bitmapCache.remove(position);
                            }
                        }
                    }, 1000);
                }
            }
        };

    }

}
