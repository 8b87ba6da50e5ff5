/*
 * Shows a list of news attachments and opens a tapped one's link in another app through an
 * ACTION_VIEW intent. A build with no view creates the view, the AttachmentList and a NewsListener
 * registered with the catalog; that listener stays registered until onDestroy, not onHide. The
 * listener adds each delivered batch to the list and redraws the view on the UI thread. buildView
 * requests news only while the list reports itself unmodified, so after a delivery a rebuild shows
 * what is already held.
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
import com.welvelia.android.appliscope.model.Attachment;
import com.welvelia.android.appliscope.model.AttachmentList;
import com.welvelia.android.appliscope.model.AppListListenerAdapter;
import com.welvelia.android.appliscope.view.ClubView;
import com.welvelia.android.nav.ActivityHost;
import com.welvelia.android.nav.ViewProvider;
import com.welvelia.android.nav.screen.base.BaseScreen;
import com.welvelia.android.nav.tracking.Analytics;

public class NewsScreen extends BaseScreen {
	private static final String TAG = NewsScreen.class.getSimpleName();

	private AppCatalog catalog;
	/**
	 * Accumulates every batch received and is kept across onHide.
	 */
	private AttachmentList attachments;
	private NewsListener listener;

	public NewsScreen(ActivityHost activity) {
		super(activity);
	}

	@Override
	public final ViewProvider buildView(String event, Bundle args) {
		ClubView view = null;

		// The else branch runs only when no view exists yet, so the listener and list are created
		// once per view.
		if (currentView != null) {
			view = (ClubView) currentView;
		} else {
			catalog = ((SFRAppliScopeApplication) application).getDataManager();
			listener = new NewsListener();
			catalog.addListener(listener);
			attachments = new AttachmentList();
			view = new ClubView(activity);
		}

		// Store url for current screen
		((SFRAppliScope) activity).setCurrentUrl(event);

		final ClubView curView = view;
		view.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Attachment pack = curView.getAdapter().getItem(position);
				Analytics.logScreen(application, "article_clicked", pack.getTitle());
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The intent data is parsed from getLink; getTitle is only logged.
				intent.setData(Uri.parse(pack.getLink()));
				activity.startActivity(intent);
			}
		});

		// isModified decides between loading and showing held items. False requests news and shows
		// the loading text; true shows the empty-list text behind whatever is held.
		if (!attachments.isModified()) {
			catalog.loadNews();
			view.setEmptyText(R.string.text_loading);
		} else {
			view.setEmptyText(R.string.club_sfr_empty_screen);
		}

		// On a first build, this passes the still-empty list.
		view.setItems(attachments.getAttachments(), attachments.isOrdered());
		Analytics.logAction(application, "club_sfr_news", null);
		return view;
	}

	@Override
	public final void onHide(String event) {
		if (currentView != null) {
			if (currentView instanceof ClubView) {
				ClubView view = (ClubView) currentView;
				// Only the view's click and more listeners are removed. The catalog listener
				// stays, so news that arrives while hidden is still stored.
				view.clearMoreListener();
				view.getListView().setOnItemClickListener(null);
			}
		}
	}

	@Override
	public final String[] getViewIds() {
		return new String[] { "/clubsfr/controller/news" };
	}

	@Override
	public final void onDestroy() {
		if (listener != null) {
			catalog.removeListener(listener);
			listener = null;
		}
	}

	private final class NewsListener extends AppListListenerAdapter {
		@Override
		public final void onAttachmentsChanged(final Attachment[] attachs) {
			// Added on the callback's thread before the UI post, so the list is current when the
			// runnable reads it.
			attachments.addAttachments(attachs);

			activity.runOnUiThread(new Runnable() {
				@Override
				public final void run() {
					ClubView view = (ClubView) currentView;
					if (view != null) {
						view.setItems(attachments.getAttachments(), attachments.isOrdered());
						view.setEmptyText(R.string.club_sfr_empty_screen);
					}
				}
			});
		}
	}
}
