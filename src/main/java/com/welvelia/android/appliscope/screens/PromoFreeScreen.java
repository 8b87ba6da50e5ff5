/*
 * Lists promoted apps, free ones included, at "/promo/free", working like the all-promos screen
 * but loading with the flag true and receiving pages through onFreePromosLoaded. The first build
 * creates the ScoreList model, registers PromoFreeListener and makes a PromoView; later builds
 * reuse them, and every build sets config group 3. Each delivered page is merged into the model,
 * which is cleared first when the page starts at offset 0, and the view is refreshed on the UI
 * thread. Tapping a row opens the score's URL outside the app, and onDestroy unregisters the
 * listener.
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
 * List of apps that offered promotions. List also contains free apps.
 */
public class PromoFreeScreen extends BaseScreen {

	private final static String TAG = PromoFreeScreen.class.getSimpleName();

	protected ZoneModeController displayMode = new ZoneModeController();

	private AppCatalog appCache;

	/** Our application model */
	private ScoreList promoModel;

	/**
	 * Created and registered with appCache in the same branch, so a non-null listener implies
	 * appCache is set when onDestroy runs.
	 */
	private PromoFreeListener promoListener;

	boolean active = false;

	public PromoFreeScreen(ActivityHost host) {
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
			promoListener = new PromoFreeListener();
			appCache.addListener(promoListener);
			promoModel = new ScoreList();

			// Initialize view
			promo = new PromoView(activity, ((SFRAppliScopeApplication) application).getCache());
		}

		// Runs on every build, not only the first, so the group is set again each time the screen
		// is shown.
		application.getConfig().setGroup(3);

		((SFRAppliScope) activity).setCurrentUrl(url);

		// Handlers are attached on every build because onHide clears them from the reused view.
		promo.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> av, View arg1, int position, long arg3) {
				final Score score = promo.getAdapter().getItem(position);
				Analytics.logScreen(application, "app_clicked", score.getItemId());

				// The score's URL is handed to any app that handles ACTION_VIEW, started in a new
				// task.
				final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(score.getUrl()));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				application.startActivity(intent);
			}
		});

		promo.setMoreClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Analytics.logScreen(application, "more_apps_btn_clicked", null);
				// The request starts after the scores already loaded: with 10 held it asks from
				// offset 10. True matches the first load below and is the flag that separates this
				// list from the all-promos one.
				appCache.loadPromos(true, promoModel.size());
			}
		});

		// Load apps and update the view
		if (!promoModel.isModified()) {
			// Loading from offset 0 makes the listener empty the model first, so the list is built
			// fresh.
			appCache.loadPromos(true, 0);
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
		// Removing the listener stops deliveries into a destroyed screen; nulling it turns a
		// second call into a no-op.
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
		// The welcome id also sets the promo title and reloads the activity content; "/promo/free"
		// itself only returns the mode.
		if (viewId.equals("/promo/welcome")) {
			activity.setTitle(application.getText(R.string.promo_screen_title));
			((SFRAppliScope) activity).reloadContent();
		}
		return ViewMode.INNER;
	}

	@Override
	public final String[] getViewIds() {
		return new String[] { "/promo/free" };
	}

	private final class PromoFreeListener extends AppListListenerAdapter {

		@Override
		public final void onFreePromosLoaded(int offset, Score[] scores, boolean replace) {
			// Offset 0 marks a first page, so the old scores are cleared: 30 held plus a reload
			// leaves just the new page. Other offsets append.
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
						// Once any page arrives, the loading text is replaced by the empty-list
						// message.
						promo.setEmptyText(R.string.new_screen_empty_list_text);
					}
				}
			});
		}

	}

}
