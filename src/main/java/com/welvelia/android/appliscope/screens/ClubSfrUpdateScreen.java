/*
 * Lists club update articles and opens each one's link in an external viewer when tapped. The
 * first build takes the catalog from the application, registers an ArticleListener with it,
 * creates an empty article list and a ClubView, and asks the catalog for updates while the list is
 * unfilled. Loaded batches flow back through the listener, which appends them and refreshes the
 * view on the UI thread. onHide detaches the view's click handlers, and onDestroy unregisters the
 * catalog listener.
 */
package com.welvelia.android.appliscope.screens;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.welvelia.android.appliscope.R;
import com.welvelia.android.appliscope.SFRAppliScope;
import com.welvelia.android.appliscope.SFRAppliScopeApplication;
import com.welvelia.android.appliscope.cache.AppCatalog;
import com.welvelia.android.appliscope.model.AppListListenerAdapter;
import com.welvelia.android.appliscope.model.Attachment;
import com.welvelia.android.appliscope.model.AttachmentList;
import com.welvelia.android.appliscope.view.ClubView;
import com.welvelia.android.nav.ActivityHost;
import com.welvelia.android.nav.ViewProvider;
import com.welvelia.android.nav.screen.base.BaseScreen;
import com.welvelia.android.nav.tracking.Analytics;

public class ClubSfrUpdateScreen extends BaseScreen {

    private static final String logTag = ClubSfrUpdateScreen.class.getSimpleName();

    /**
     * Registered with the catalog on first build; onDestroy removes it and sets it to null, so a
     * second destroy does nothing.
     */
    private ArticleListener listener;

    private AppCatalog repository;

    /**
     * Accumulates every batch delivered to onUpdatesLoaded; it is created once with the first
     * view, so rebuilds keep the items already loaded.
     */
    private AttachmentList articles;

    /**
     * Constructor
     *
     * @param host Activity host
     */
    public ClubSfrUpdateScreen(final ActivityHost host) {
        super(host);
    }

    @Override
    public final ViewProvider buildView(final String url, final Bundle savedData) {
        // Rebuilds reuse the existing view together with the repository, listener and article list
        // from the first build, because those fields are only assigned in the else branch.
        final ClubView view;
        // Check current view
        if (currentView != null) {
            view = (ClubView) currentView;
        } else {
            repository = ((SFRAppliScopeApplication) application).getDataManager();
            listener = new ArticleListener();
            repository.addListener(listener);
            articles = new AttachmentList();
            view = new ClubView(activity);
        }
        ((SFRAppliScope) activity).setCurrentUrl(url);

        // A separate name is needed because the click callback's own view parameter shadows the
        // outer view.
        final ClubView capturedView = view;

        // Set list listener
        view.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // Retrieve the clicked article
                final Attachment selected = capturedView.getAdapter().getItem(position);
                
                // Analytics
                Analytics.logScreen(application, "article_clicked", selected.getTitle());
                
                // Start a dedicated Intent
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                // The URI opened is parsed from the attachment's getLink value; getTitle only
                // feeds analytics.
                intent.setData(Uri.parse(selected.getLink()));

                // Launch Intent
                activity.startActivity(intent);
            }
        });
        // A list not yet filled triggers loadUpdates and shows the loading text. A filled list
        // shows the empty-screen text.
        if (!articles.isModified()) {
            repository.loadUpdates();
            view.setEmptyText(R.string.text_loading);

        } else {
            view.setEmptyText(R.string.club_sfr_empty_screen_update);
        }
        // Set current articles
        view.setItems(articles.getAttachments(), articles.isOrdered());
        
        Analytics.logAction(application, "club_sfr_update", null);
        
        return view;
    }

    @Override
    public final void onHide(final String viewId) {
        // Only the view's handlers are removed; the catalog listener stays registered, so updates
        // arriving while hidden still fill articles.
        if (currentView != null && currentView instanceof ClubView) {
            final ClubView view = (ClubView) currentView;

            view.clearMoreListener();

            // Remove listeners for click on article
            view.getListView().setOnItemClickListener(null);

        }
    }

    @Override
    public final String[] getViewIds() {
        return new String[]{"/clubsfr/controller/update"};
    }
    
    @Override
    public final void onDestroy() {
        if (listener != null) {
            repository.removeListener(listener);
            listener = null;
        }
    }
    
    


    private final class ArticleListener extends AppListListenerAdapter {

        @Override
        public void onUpdatesLoaded(final Attachment[] updates) {
            // Appends on whatever thread the catalog calls back on; only the view refresh is
            // posted to the UI thread. If currentView is null the refresh is skipped, but the
            // items stay in articles for the next build.
            articles.addAttachments(updates);
            activity.runOnUiThread(new Runnable() {

                public void run() {
                    final ClubView view = (ClubView) currentView;
                    if (view != null) {
                        view.setItems(articles.getAttachments(), articles.isOrdered());
                        view.setEmptyText(R.string.club_sfr_empty_screen_update);
                    }

                }
            });

        }

    }

}
