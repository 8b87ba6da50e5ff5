/*
 * Shows the recommendation tab at "/recommend", a RecommendView with buttons to recommend the app
 * by Facebook, Twitter or email. Each button listener logs its own analytics event and then opens
 * a share flow: a Facebook feed dialog, a Twitter share dialog, or a mail whose body is built as
 * HTML. Only the Facebook dialog is remembered, through a SoftReference, so onConfigurationChanged
 * can resize it while it is still reachable. The listeners are attached once, when the view is
 * first created.
 */
package com.welvelia.android.appliscope.screens;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.welvelia.android.appliscope.R;
import com.welvelia.android.appliscope.SFRAppliScope;
import com.welvelia.android.appliscope.SFRAppliScopeApplication;
import com.welvelia.android.appliscope.view.RecommendView;
import com.welvelia.android.appliscope.search.SearchBarController;
import com.welvelia.android.nav.ActivityHost;
import com.welvelia.android.nav.Screen.ViewMode;
import com.welvelia.android.nav.ViewProvider;
import com.welvelia.android.nav.screen.base.BaseScreen;
import com.welvelia.android.nav.tracking.Analytics;
import com.welvelia.android.social.connect.facebook.ui.DefaultDialogListener;
import com.welvelia.android.social.connect.facebook.ui.LoginDialog;
import com.welvelia.android.share.ShareUtils;
import com.welvelia.android.twitter.ui.DefaultTwitterListener;
import com.welvelia.android.twitter.ui.TwitterLoginDialog;

import java.lang.ref.SoftReference;

/**
 * This screen displays the content of recommendation tab.
 */
public class RecommendScreen extends BaseScreen {
    private final static String TAG = RecommendScreen.class.getSimpleName();

    /** Soft reference on share dialog */
    private SoftReference<LoginDialog> shareDialog = null;

    public RecommendScreen(ActivityHost host) {
        super(host);
    }

    /** OnClickListener to invoke Facebook share. */
    private View.OnClickListener facebookClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Analytics.logScreen(application, "recommend_via_facebook", null);
            final Resources resources = activity.getResources();
            // A new dialog is made on each click and shown at once.
            final LoginDialog dialog = LoginDialog.createFeedDialog(
                    activity,
                    ((SFRAppliScopeApplication) application).getFacebookClient(),
                    new DefaultDialogListener(activity),
                    resources.getString(R.string.facebook_recommend_post_title),
                    resources.getString(R.string.appliscope_web_url),
                    null,
                    resources.getString(R.string.appliscope_icon_url),
                    resources.getString(R.string.appliscope_web_url));
            dialog.show();
            // Each click replaces the reference, so only the most recent dialog is resized on a
            // configuration change.
            shareDialog = new SoftReference<LoginDialog>(dialog);
        }
    };

    /** OnClickListener to invoke Twitter share */
    private View.OnClickListener twitterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Analytics.logScreen(application, "recommend_via_twitter", null);
            // This dialog is not kept in shareDialog, so a configuration change does not resize
            // it.
            TwitterLoginDialog.showShareDialog(activity,
                    ((SFRAppliScopeApplication) application).getTwitterClient(),
                    new DefaultTwitterListener(activity),
                    activity.getString(R.string.twitter_recommend_tweet));
        }
    };

    /** OnClickListener to invoke mail share */
    private View.OnClickListener emailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Analytics.logScreen(application, "recommend_by_email", null);
            // Body layout: the first line, two breaks, the main text, two breaks, then a link
            // whose target and visible text are both the app's web URL.
            final StringBuilder htmlText = new StringBuilder(activity.getString(R.string.recommend_screen_email_first_line));
            htmlText.append("<br/>");
            htmlText.append("<br/>");
            htmlText.append(activity.getString(R.string.recommend_screen_email_text));
            htmlText.append("<br/>");
            htmlText.append("<br/>");
            htmlText.append("<a href=\"").append(activity.getString(R.string.appliscope_web_url)).append("\">");
            htmlText.append(activity.getString(R.string.appliscope_web_url)).append("</a>");
            // The body is wrapped in an XML declaration and a font tag setting size and face
            // before it goes to the mail share.
            ShareUtils.shareByMail(activity, activity.getString(R.string.recommend_screen_email_subject),
                    "<?xml version=\"1.0\" encoding=\"UTF-8\" ?> <font size= \"2\" face=\"Helvetica\">" + htmlText.toString() + "</font>");
        }
    };

    @Override
    public final ViewProvider buildView(String url, Bundle params) {

        host.getActivity().setTitle(R.string.recommend_screen_title);
        if (activity instanceof SearchBarController.TabScreenHost) {
            SearchBarController.setSearchVisible((SearchBarController.TabScreenHost) activity, true);
        }

        final RecommendView view;
        // Listeners are attached only when the view is created; a reused view keeps the ones set
        // then.
        if (currentView != null) {
            view = (RecommendView) currentView;
        } else {
            view = new RecommendView(activity);
            view.setFacebookClickListener(facebookClickListener);
            view.setTwitterClickListener(twitterClickListener);
            view.setEmailClickListener(emailClickListener);
        }

        Analytics.logAction(application, "recommend", null);

        return view;
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig, boolean portraitViewModeChanged) {
        // Update current dialog
        final LoginDialog dialog;
        // shareDialog is null until the first Facebook click, and its dialog may since have been
        // cleared; either way nothing is resized.
        if (shareDialog != null) {
            dialog = shareDialog.get();
        } else {
            dialog = null;
        }
        if (dialog != null) {
            dialog.resizeDialog();
        }

        // Base handling runs after the dialog is resized.
        super.onConfigurationChanged(newConfig, portraitViewModeChanged);
    }

    /**
     * Nothing to detach on hide: the share listeners stay on the view for its whole life.
     */
    @Override
    public final void onHide(String s) {

    }

    //
    // -- Following methods manage our view modes
    //

    @Override
    public final ViewMode getViewMode(String viewId) {
        // The welcome id also sets the recommend title and reloads the activity content;
        // "/recommend" only returns the mode.
        if (viewId.equals("/recommend/welcome")) {
            activity.setTitle(application.getText(R.string.recommend_screen_title));
            ((SFRAppliScope) activity).reloadContent();
        }
        return ViewMode.INNER;
    }

    @Override
    public final String[] getViewIds() {
        return new String[]{"/recommend"};
    }
}
