/*
 * Presents each ExtendedInfo selection as an expandable group with exactly one child. The group
 * row shows the upper-cased name and a banner from ThumbnailCache scaled to the screen width. The
 * child row lists the apps registered for that selection through setApps as a horizontal strip of
 * clickable icons. The adapter counts banners not yet delivered and, once every group's banner has
 * been counted, turns off the activity's action bar progress, so the Activity passed in must be an
 * SFRAppliScope.
 */
package com.welvelia.android.appliscope.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvelia.android.appliscope.R;
import com.welvelia.android.appliscope.SFRAppliScope;
import com.welvelia.android.appliscope.cache.ThumbnailCache;
import com.welvelia.android.appliscope.model.AppInfo;
import com.welvelia.android.appliscope.model.ExtendedInfo;
import com.welvelia.android.nav.BaseApplication;
import com.welvelia.android.nav.tracking.Analytics;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

/**
 * Classe SelectionExpandableAdapter
 */
public class SelectionExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * TAG de log pour cette classe
     */
    private static final String TAG = SelectionExpandableAdapter.class
            .getSimpleName();

    /** le context */
    private final Activity activity;

    /**
     * Supplies banners through loadIcon and app icons through loadThumbnail; either may answer
     * later through a callback.
     */
    private final ThumbnailCache imageLoader;

    /** la liste des sélections */
    private final ExtendedInfo[] groups;

    /**
     * Apps per selection, keyed by the selection's item id; a selection with no entry renders the
     * empty-state child.
     */
    private HashMap<String, AppInfo[]> appsByGroup;

    /**
     * Reflects only the latest setApps call and is cleared at the end of every getChildView, so
     * the no-app message is set only on the first child bind after an empty setApps.
     */
    private boolean noApps;

    /**
     * Counts banners not yet delivered; it starts at the number of groups and reaches 0 once every
     * selection id is in deliveredImages.
     */
    private int pendingImages;

    /**
     * Ids of the selections whose banner has already been counted in pendingImages.
     */
    private final HashSet<String> deliveredImages = new HashSet<String>();
    
    /**
     * Holders of the most recently bound group and child rows, shared by all positions.
     */
    private SelectionGroupViewHolder groupHolder;
    private SelectionChildViewHolder childHolder;

    /**
     * Constructeur
     * 
     * @param activity .
     */
    public SelectionExpandableAdapter(final Activity activity,
            final ThumbnailCache aImageLoader, final ExtendedInfo[] groups) {
        super();
        this.activity = activity;
        this.imageLoader = aImageLoader;
        this.groups = groups;
        appsByGroup = new HashMap<String, AppInfo[]>();
        // Example: three selections start the count at 3, and the progress indicator stays on
        // until all three banners have been counted.
        pendingImages = this.groups.length;
    }

    /**
     * Modifie la taille d'une image pour l'afficher en pleine largeur.
     * 
     * @param artIcon image à modifier
     * @param bmpWidth largeur de l'image réelle
     */
    private static void scaleImageToScreen(final ImageView artIcon, final int bmpWidth) {
        // Forcer l'image du banner à s'afficher sur 100% de la largeur de
        // l'écran
        float screenScale = (artIcon.getContext().getResources()
                .getDisplayMetrics().widthPixels * 1.0f)
                / bmpWidth;
        // Preserve the image ratio
        Matrix matrix = new Matrix();
        // The same factor on both axes keeps the aspect ratio: a 1080-pixel-wide screen and a
        // 540-pixel bitmap give 2.0. A zero width gives an infinite factor through float division
        // rather than an exception.
        matrix.setScale(screenScale, screenScale);

        // The MATRIX scale type is needed for the ImageView to apply this matrix instead of its
        // own scaling.
        artIcon.setScaleType(ImageView.ScaleType.MATRIX);
        artIcon.setImageMatrix(matrix);
    }

    /**
     * Stores the apps under the selection id, replacing any earlier array, and records whether
     * this call's array was null or empty. It calls no notify method, so rows already drawn keep
     * their content until they are rebound.
     */
    public final void setApps(final String itemId, final AppInfo[] apps) {
        appsByGroup.put(itemId, apps);
        if (apps == null || apps.length == 0) {
            noApps = true;
        } else {
            noApps = false;
        }
        
    }

    /*
     * (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#getChild(int,
     * int)
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Child data is not exposed here; getChildView reads groups and appsByGroup directly.
        return null;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#getChildId(int,
     * int)
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Constant ids are acceptable because hasStableIds returns false.
        return 0;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#getChildView(int,
     * int, boolean, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition,
            final boolean p2, View convertView, final ViewGroup parent) {

        if (convertView != null && convertView.getClass().isInstance(SelectionChildViewHolder.class)) {
            childHolder = (SelectionChildViewHolder) convertView.getTag();
        } else {
            LayoutInflater mInflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.selection_child_expander, null);
            childHolder = new SelectionChildViewHolder();
            childHolder.editorial = (TextView) convertView.findViewById(R.id.selection_child_edito);
            childHolder.scrollView = (HorizontalScrollView) convertView.findViewById(R.id.selection_child_hsv);
            childHolder.appContainer = (LinearLayout) convertView.findViewById(R.id.selection_child_app);
            childHolder.emptyText = (TextView) convertView.findViewById(R.id.selection_child_no_item);
            convertView.setTag(groupHolder);
        }
        // The child shows the apps stored under this group's selection id.
        final ExtendedInfo currentSelection = groups[groupPosition];        
        final AppInfo[] apps = appsByGroup.get(currentSelection.getItemId());
        // With no apps, the editorial and the strip are hidden and the empty text is shown; its
        // message is set only while noApps is true.
        if (apps == null || apps.length == 0) {
            childHolder.editorial.setVisibility(View.GONE);
            childHolder.scrollView.setVisibility(View.GONE);
            childHolder.emptyText.setVisibility(View.VISIBLE);
            if (noApps) {
                childHolder.emptyText.setText(activity.getResources().getText(R.string.no_app_in_selection));
            }
        } else {
            childHolder.editorial.setVisibility(View.VISIBLE);
            childHolder.scrollView.setVisibility(View.VISIBLE);
            childHolder.emptyText.setVisibility(View.GONE);
            // The selection's getItemSource string is rendered as HTML into the editorial text.
            childHolder.editorial.setText(Html.fromHtml(currentSelection.getItemSource()));

            /**
             * ScrollView apps *
             */
            for (int i = 0; i < apps.length; i++) {
                LayoutInflater sInflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Each app gets a freshly inflated cell, which is inserted at index i of
                // appContainer.
                View item = sInflater.inflate(R.layout.selection_scrollview_item, null);
                final AppInfo app = apps[i];
                // Final copies of the index and the current app let the click listener capture
                // them.
                final int position = i;
                item.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The whole array, the clicked app and its index go into the bundle, so
                        // the item screen receives the list and where to start; putSerializable
                        // needs the AppInfo values to be serializable at runtime.
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("list_app", apps);
                        bundle.putSerializable("selected_app", app);
                        bundle.putInt("position", position);
                        // The application context must be a BaseApplication, which provides
                        // navigate; the click is logged as "app_clicked" with the app id before
                        // navigating.
                        BaseApplication baseApp = (BaseApplication) activity.getApplicationContext();
                        Analytics.logScreen(baseApp, "app_clicked", app.getItemId());
                        baseApp.navigate("/item/tab_controller", bundle);
                    }
                });

                ImageView iv = (ImageView) item.findViewById(R.id.selection_item_icon);
                TextView name = (TextView) item.findViewById(R.id.selection_item_name);

                final String itemId = apps[i].getItemId();
                // The icon is tagged with the app id so the callback can locate it in the parent
                // list; if the cell is gone or retagged, findViewWithTag returns null and the
                // bitmap is dropped.
                iv.setTag(itemId);
                Bitmap bmp = imageLoader.loadThumbnail(
                        apps[i].getItemVersion(),
                        itemId, new ThumbnailCache.Callback() {

                            @Override
                            public void onBitmapLoaded(Bitmap loadedBitmap,
                                    String itemId) {
                                if (loadedBitmap != null) {
                                    final ImageView artIcon = (ImageView) parent.findViewWithTag(itemId);
                                    if (artIcon != null) {
                                        artIcon.setImageBitmap(loadedBitmap);
                                    }
                                }
                            }
                        }, 6);

                // Null means the icon is not cached yet, so the loading icon stays until the
                // callback sets the bitmap.
                if (bmp == null) {
                    iv.setImageResource(R.drawable.loading_icon);
                } else {
                    iv.setImageBitmap(bmp);
                }
                name.setText(apps[i].getItemName());
                childHolder.appContainer.addView(item, i);
            }
        }
        // Cleared after each bind, whether or not this group was empty.
        noApps = false;

        return convertView;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#getChildrenCount
     * (int)
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        // Every selection has exactly one child: the row holding its editorial and its app strip.
        return 1;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#getGroup(int)
     */
    @Override
    public Object getGroup(int groupPosition) {
        return groups[groupPosition];
    }

    /*
     * (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#getGroupCount()
     */
    @Override
    public int getGroupCount() {
        return groups.length;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#getGroupId(int)
     */
    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#getGroupView(int,
     * boolean, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded,
            View convertView, final ViewGroup parent) {

        // Group rows are recycled through the holder kept in the tag; only a new row is inflated.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.selection_expander, null);
            groupHolder = new SelectionGroupViewHolder();
            groupHolder.banner = (ImageView) convertView.findViewById(R.id.selection_banner);
            groupHolder.title = (TextView) convertView.findViewById(R.id.selection_title);
            groupHolder.expandText = (TextView) convertView.findViewById(R.id.expanding_tv);
            convertView.setTag(groupHolder);

        }else{
        	groupHolder = (SelectionGroupViewHolder)convertView.getTag();
        }

        // The hint text follows the expansion state on each bind, since a recycled row may come
        // from a group in the other state.
        if (isExpanded) {
        	groupHolder.expandText.setText(activity.getString(R.string.collapsed_tv_text));
        } else {
        	groupHolder.expandText.setText(activity.getString(R.string.expanding_tv_text));
        }

        final ExtendedInfo currentSelection = groups[groupPosition];
        String sectionTitle = currentSelection.getItemName();
        // A null name is passed on unchanged, and the TextView shows it as empty text.
        if (sectionTitle != null) {
            sectionTitle = sectionTitle.toUpperCase(Locale.getDefault());
        }
        groupHolder.title.setText(sectionTitle);

        final String itemId = currentSelection.getItemId();
        // Tagging the banner with the selection id lets the callback find it through
        // findViewWithTag even if rows were recycled in the meantime.
        groupHolder.banner.setTag(itemId);
        Bitmap bmp = imageLoader.loadIcon(currentSelection.getLabel(), itemId,
                new ThumbnailCache.Callback() {

                    @Override
                    public void onBitmapLoaded(Bitmap loadedBitmap, String itemId) {
                        if (loadedBitmap != null) {
                            ImageView artIcon = (ImageView) parent
                                    .findViewWithTag(itemId);
                            if (artIcon != null) {
                                artIcon.setImageBitmap(loadedBitmap);
                                // Scaling is applied after each delivered bitmap because the
                                // factor depends on that bitmap's width.
                                scaleImageToScreen(artIcon, loadedBitmap.getWidth());
                            }
                        }
                        // Each banner counts once toward the progress, even when no bitmap came.
                        if (deliveredImages.add(itemId)) {
                            // HashSet.add returns false for an id already counted, so repeated
                            // callbacks or re-binds of the same group decrement the count only
                            // once.
                            pendingImages--;
                            // The callback that brings the count to 0 turns the progress off
                            // itself, because the check in getGroupView runs only when a group is
                            // bound.
                            if (pendingImages == 0) {
                                ((SFRAppliScope) activity).setActionBarProgress(false);
                            }
                        }
                    }
                }, 6);

        // Without a cached banner, the empty background shows and counting waits for the callback;
        // a cached banner is counted now, once per id.
        if (bmp == null) {
        	groupHolder.banner.setImageResource(R.drawable.appliscope_selection_empty_bg);
        } else {
        	groupHolder.banner.setImageBitmap(bmp);
        	scaleImageToScreen(groupHolder.banner, bmp.getWidth());
            if (deliveredImages.add(itemId)) {
                pendingImages--;
            }
        }
        // Checked after the synchronous decrement so that a last banner served from the cache also
        // turns the progress off; e.g. with 2 groups both cached, the second bind brings the count
        // to 0 here.
        if (pendingImages == 0) {
            ((SFRAppliScope) activity).setActionBarProgress(false);
        }
        return convertView;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#hasStableIds()
     */
    @Override
    public boolean hasStableIds() {
        // Ids are not stable, which matches the constant 0 ids returned above.
        return false;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#isChildSelectable
     * (int, int)
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // The child row itself is not selectable; clicks are handled by each app cell's own
        // listener.
        return false;
    }

}
