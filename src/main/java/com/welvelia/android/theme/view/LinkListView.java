/*
 * Shows link items as clickable rows and launches each item's target when a row is tapped.
 * showItems clears the container and inflates one row per LinkItem, tags the row with its item and
 * gives every row the same ItemClickListener. onClick reads the item back from the tag and first
 * tries an explicit or action-based intent built from the item's target string. If that is not
 * possible it opens the item's URI with ACTION_VIEW. The AppNavigator passed to setListener, when
 * present, gets reportOpenApp after the first path and reportDownloadApp after the fallback.
 */
package com.welvelia.android.theme.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvelia.android.nav.AppNavigator;
import com.welvelia.android.nav.ViewProvider;
import com.welvelia.android.theme.ThemeResources.Arrays2;
import com.welvelia.android.theme.ThemeResources.Drawables;
import com.welvelia.android.theme.ThemeResources.Layouts;
import com.welvelia.android.theme.links.LinkItemsDisplay;
import com.welvelia.android.xref.data.model.link.LinkItem;

/**
 * 
 * Link list user interface
 */
public final class LinkListView implements ViewProvider, LinkItemsDisplay {
    /** Internal use : empty string */
    protected static final String EMPTY = "";
    /** Event listener */
    private AppNavigator listener;
    /** View root element */
    private View root;
    /** Context */
    final Context context;
    
    /**
     * Internal use : action listener class
     */
    final class ItemClickListener implements OnClickListener {
        /**
         * Instance constructor
         */
        public ItemClickListener() {
            // nothing to do
        }
        
        @Override
        public final void onClick(final View v) {
            // The tag is set by showItems on each row it builds, so the cast holds for rows made
            // there.
            final LinkItem itemData = (LinkItem) v.getTag();
            
            // item click launch url/ activity action configured in XRef system
            final Context ctx = LinkListView.this.context;
            // An item with no URI does nothing on click: neither the target launch nor the browser
            // fallback is tried.
            final Uri uri = itemData.getUri();
            if (uri != null) {
                final String uriTarget = itemData.getTarget();
                if (uriTarget != null) {
                    Intent intent = null;
                    // A target starting with "p" is read as a package/activity pair. For example,
                    // "pkg=a.b--act=a.b.Main" is split on the first "--", and each half on its
                    // first "=", giving package "a.b" and class "a.b.Main". A missing part throws
                    // inside the try, leaving intent null, so control falls through to the
                    // ACTION_VIEW fallback.
                    if (uriTarget.startsWith("p")) {
                        // retrieve package/activity name
                        try {
                            final String pkgActivity[] = uriTarget.split("--", 2);
                            final String pkgTarget = pkgActivity[0].split("=", 2)[1];
                            final String activityTarget = pkgActivity[1].split("=", 2)[1];
                            intent = new Intent();
                            intent.setClassName(pkgTarget, activityTarget);
                        } catch (Exception e) {
                            // parse error ignore
                        }
                    } else {
                        // Any other target string is used as an intent action.
                        intent = new Intent(uriTarget);
                    }
                    if (intent != null) {
                        try {
                            // inject calling context
                            intent.putExtra("com.welvelia.android.applicationmanager.trigger.method.from_xref",
                                            LinkListView.this.context.getPackageName());                            
                            // Returning right after a successful start skips the fallback, and
                            // reportOpenApp runs only when startActivity did not throw.
                            LinkListView.this.context.startActivity(intent);
                            if (LinkListView.this.listener != null) {
                                // notify application navigator
                                LinkListView.this.listener.reportOpenApp(itemData.getId());
                            }
                            return;
                        } catch (ActivityNotFoundException e) {
                            // target activity not found, or activity action not allow, launch browser
                        } catch (SecurityException e) {
                            // target activity not exported or permission missing, launch browser
                        }
                    }
                }
                // Reached when the target is null, could not be parsed, or its launch threw
                // ActivityNotFoundException or SecurityException. The URI is then opened with
                // ACTION_VIEW, and only a successful start is reported as reportDownloadApp.
                final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    LinkListView.this.context.startActivity(intent);                    
                    if (LinkListView.this.listener != null) {
                        // notify application navigator
                        LinkListView.this.listener.reportDownloadApp(itemData.getId());
                    }                    
                } catch (final ActivityNotFoundException e) {
                    // no browser in device, url cannot be displayed
                }
            }
        }

    }

    /**
     * Instance constructor
     * 
     * @param ctx context
     */
    public LinkListView(final Context ctx) {
        // load layout
        final LayoutInflater mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The root is inflated once here. The context is kept so that showItems can inflate rows
        // and onClick can start activities.
        this.root = mInflater.inflate(Arrays2.link_list, null);
        this.context = ctx;
    }

    /**
     * Set view listener
     * 
     * @param appNav listener
     */
    public final void setListener(final AppNavigator appNav) {
        this.listener = appNav;
    }

    /**
     * Display list of link items
     * 
     * @param items link items
     */
    @Override
    public final void showItems(final LinkItem[] items) {
        // A null items array leaves the existing rows in place, while an empty array clears them.
        if (items != null && this.root != null) {
            // populate list
            final ViewGroup container = (ViewGroup) this.root
                            .findViewById(Layouts.link_list_container);
            if (container != null) {
                // Clearing first makes repeated calls replace the rows instead of appending to
                // them.
                container.removeAllViews();
                final LayoutInflater mInflater = (LayoutInflater) this.context
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // One listener serves all rows, because each row carries its own item as its tag.
                OnClickListener mClickListener = new ItemClickListener();
                StringBuilder strBuilder = new StringBuilder();
                for (int i = 0; i < items.length; i++) {
                    final View row = mInflater.inflate(Arrays2.link_list_item, null);
                    final TextView titleView = (TextView) row
                                    .findViewById(Layouts.link_list_item_title);
                    // Only the first row gets the distinct first-item background.
                    if (i == 0) {
                        row.setBackgroundResource(Drawables.link_list_item_first_background);
                    } else {
                        row.setBackgroundResource(Drawables.link_list_item_background);
                    }
                    // set message as html                                       
                    strBuilder.setLength(0);
                    // The title is always wrapped in bold coloured markup. The subtitle is added
                    // after a line break in small text only when it is non-null and not blank
                    // after trimming, and the whole string is rendered through Html.fromHtml.
                    strBuilder.append("<font color=\"#DF2028\"><b>").append(items[i].getTitle()).append("</b></font>");
                    final String subTitle = items[i].getSubtitle();
                    if (subTitle != null && subTitle.trim().length() > 0) {
                        strBuilder.append("<br/><small>").append(subTitle).append("</small>");
                    }
                    titleView.setText(Html.fromHtml(strBuilder.toString()));
                    final ImageView imgView = (ImageView) row
                                    .findViewById(Layouts.link_list_item_icon);
                    imgView.setImageDrawable(items[i].getIcon());
                    // onClick reads this tag back to find the item and its URI and target.
                    row.setTag(items[i]);
                    row.setOnClickListener(mClickListener);
                    container.addView(row);
                }
            }
        }
    }

    @Override
    public final View getView2() {
        return this.root;
    }
}
