package com.welvelia.android.theme.nps;

import android.os.Bundle;
import android.widget.Toast;

import com.welvelia.android.sea.prefs.SeaEnums.NpsEvent;
import com.welvelia.android.analytics.tracking.BaseTracker;
import com.welvelia.android.nav.ActivityHost;
import com.welvelia.android.nav.BaseApplication;
import com.welvelia.android.nav.Screen;
import com.welvelia.android.nav.ViewProvider;
import com.welvelia.android.nav.screen.base.BaseScreen;
import com.welvelia.android.nav.tracking.Analytics;
import com.welvelia.android.theme.ThemeResources;
import com.welvelia.android.theme.widget.Toaster;

/**
 * Screen for the /nps view. The submitted flag decides whether leaving the view logs a dismiss
 * event.
 */
public final class NpsController extends BaseScreen implements Screen, NpsView.NpsListener {
	private static final String EMPTY = "";
	/** Indicateur de soumission */
	private boolean submitted = false;

	// =================================================================================================================
	// Screen implementation

	/**
	 * Constructeur de base.
	 */
	public NpsController(ActivityHost host) {
		super(host);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.welvelia.android.nav.screen.base.BaseScreen#buildView(java.lang.String, android.os.Bundle)
	 */
	@Override
	public ViewProvider buildView(String viewId, Bundle extras) {
		// Mise à jour du titre
		this.activity.setTitle(ThemeResources.Margins.nps_title);
		
		NpsView view;
		
		// Reuses the view kept since the last build. The listener is only attached when a new view
		// is created.
		if (null != this.currentView) {
			view = (NpsView) this.currentView;
		} else {
			view = new NpsView(this.activity);
			view.setListener(this);
		}


		return view;
	}

	// =================================================================================================================
	// NpsListener implementation

	/* (non-Javadoc)
	 * @see com.welvelia.android.theme.nps.NpsView.NpsListener#submit(int, java.lang.String)
	 */
	@Override
	public void submit(int rating, String comment) {
		// Envoi aux analytics
		if ((null != this.application) && (this.application instanceof BaseApplication)) {
			// The score is reported only when the application is a BaseApplication with a tracker.
			// Going back and the toast happen in any case.
			BaseTracker t = this.application.getNavigator();
			
			if (null != t) {
				t.reportNpsScore(rating, comment);
			}
		}
		
		// Set before back(), so any onHide reached while going back already sees the score as
		// submitted. Nothing in this class resets it, so later dismissals are not logged.
		this.submitted = true;
		this.application.back();
		
		Toaster.makeText(this.application, ThemeResources.Margins.nps_submitted, Toast.LENGTH_LONG).show();
	}

	/* (non-Javadoc)
	 * @see com.welvelia.android.theme.nps.NpsView.NpsListener#cancel()
	 */
	@Override
	public void cancel() {
		this.application.back();
	}

	/* (non-Javadoc)
	 * @see com.welvelia.android.nav.Screen#onHide(java.lang.String)
	 */
	@Override
	public void onHide(final String viewId) {
		// Cleanup runs only when a view exists. Nulling currentView makes the next buildView
		// create a fresh NpsView.
		if (this.currentView != null) {
			if (!this.submitted) {
				// Log analytics
				Analytics.logEvent(this.application, NpsEvent.DISMISS_NPS_SCREEN);
			}
			
			// Nettoie le listener
			((NpsView) this.currentView).clearListeners();
			this.currentView = null;
		}
	}

	
	// =================================================================================================================
	// Screen implementation

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.welvelia.android.nav.Screen#getViewMode(java.lang.String)
	 */
	@Override
	public Screen.ViewMode getViewMode(final String viewId) {
		return Screen.ViewMode.OUTER;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.welvelia.android.nav.Screen#getViewIds()
	 */
	@Override
	public String[] getViewIds() {
		return new String[] { "/nps" };
	}

}
