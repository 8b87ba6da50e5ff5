/*
 * Lists all promoted apps at "/promo/all", loading pages of Score objects through the data manager
 * with the flag false. The first build creates the ScoreList model, registers PromoAllListener and
 * makes a PromoView; later builds reuse them. Loads are asynchronous: onAllPromosLoaded merges
 * each page into the model, clearing it first when the page starts at offset 0, then refreshes the
 * view on the UI thread. Tapping a row opens the score's URL outside the app, and onDestroy
 * unregisters the listener.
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
import com.welvelia.android.appliscope.model.Score;
import com.welvelia.android.appliscope.model.ScoreList;
import com.welvelia.android.appliscope.view.PromoView;
import com.welvelia.android.nav.ActivityHost;
import com.welvelia.android.nav.Screen.ViewMode;
import com.welvelia.android.nav.ViewProvider;
import com.welvelia.android.nav.screen.base.BaseScreen;
import com.welvelia.android.nav.tracking.Analytics;
import com.welvelia.android.theme.history.ZoneModeController;

/**
 * List of all apps that offered promotions without differentiate the free apps.
 */
public class PromoAllScreen extends BaseScreen {

	private final static String TAG = PromoAllScreen.class.getSimpleName();

	protected ZoneModeController displayMode = new ZoneModeController();

	private AppCatalog appCache;

	/** Our application model */
	private ScoreList promoModel;

	/**
	 * Set together with appCache on the first build, so a non-null listener means appCache is
	 * usable in onDestroy.
	 */
	private PromoAllListener promoListener;

	boolean active = false;

	public PromoAllScreen(ActivityHost host) {
		super(host);
	}

	@Override
	public final ViewProvider buildView(String url, Bundle params) {
		final PromoView promo;
		if (currentView != null) {
			promo = (PromoView) currentView;
		} else {
			// Initialize model
			appCache = ((SFRAppliScopeApplication) application).getDataManager();
			promoListener = new PromoAllListener();
			appCache.addListener(promoListener);
			promoModel = new ScoreList();

			// Initialize view
			promo = new PromoView(activity, ((SFRAppliScopeApplication) application).getCache());
		}

		((SFRAppliScope) activity).setCurrentUrl(url);

		// Both click handlers are set on every build since onHide removes them.
		promo.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> av, View arg1, int position, long arg3) {
				final Score score = promo.getAdapter().getItem(position);
				Analytics.logScreen(application, "app_clicked", score.getItemId());

				// The score's URL is opened by whichever app handles ACTION_VIEW, in a new task,
				// rather than in a screen of this app.
				final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(score.getUrl()));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				application.startActivity(intent);
			}
		});

		promo.setMoreClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Analytics.logScreen(application, "more_apps_btn_clicked", null);
				// The next page starts at the count already held; with 15 scores loaded the
				// request uses offset 15. False matches the first load below, while the free-promo
				// screen passes true.
				appCache.loadPromos(false, promoModel.size());
			}
		});


		// Load apps and update the view
		if (!promoModel.isModified()) {
			// Offset 0 makes the listener clear the model before adding, so this first request
			// fills the list from scratch.
			appCache.loadPromos(false, 0);
			promo.setEmptyText(R.string.text_loading);
		} else {
			promo.setEmptyText(R.string.promo_empty_screen);
		}
		promo.setItems(promoModel.getScores(), promoModel.isOrdered());

		displayMode.setMode(ViewMode.INNER);
		return promo;
	}

	@Override
	public final void onHide(String url) {
		// already something to show
		if (currentView != null && currentView instanceof PromoView) {
			final PromoView promo = (PromoView) currentView;
			promo.setMoreClickListener(null);
			promo.getListView().setOnItemClickListener(null);
		}
	}

	@Override
	public final void onDestroy() {
		// Unregistering stops the data manager from calling into this screen after it is
		// destroyed; clearing the field makes a repeat call do nothing.
		if (promoListener != null) {
			appCache.removeListener(promoListener);
			promoListener = null;
		}
	}

	//
	// -- Following methods manage our view modes
	//

	@Override
	public final ViewMode getViewMode(String viewId) {
		// Besides giving the mode, the welcome id sets the promo title and asks the activity to
		// reload its content; this screen's own id, "/promo/all", skips that.
		if (viewId.equals("/promo/welcome")) {
			activity.setTitle(application.getText(R.string.promo_screen_title));
			((SFRAppliScope) activity).reloadContent();
		}
		return ViewMode.INNER;
	}

	@Override
	public final String[] getViewIds() {
		return new String[] { "/promo/all" };
	}

	private final class PromoAllListener extends AppListListenerAdapter {

		@Override
		public final void onAllPromosLoaded(int offset, Score[] scores, boolean replace) {
			// A page at offset 0 is a fresh first page, so earlier scores are dropped: with 40
			// held, a reload leaves only the new page. Pages at other offsets add to what is
			// already there.
			if (offset == 0) {
				promoModel.clear();
			}
			promoModel.addScores(scores, offset, replace);

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					final PromoView promo = (PromoView) currentView;
					if (promo != null) {
						promo.setItems(promoModel.getScores(), promoModel.isOrdered());
						// After any delivery the loading text gives way to the empty-list message.
						promo.setEmptyText(R.string.new_screen_empty_list_text);
					}
				}
			});
		}

	}
}
