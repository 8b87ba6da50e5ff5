package com.welvelia.android.social.connect.facebook.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.welvelia.android.nav.error.AppException;
import com.welvelia.android.social.ResourceIds.Dimens;
import com.welvelia.android.social.ResourceIds.Drawables;
import com.welvelia.android.social.ResourceIds.Ids;
import com.welvelia.android.social.ResourceIds.Layouts;
import com.welvelia.android.social.ResourceIds.Strings;
import com.welvelia.android.api.error.CodedError;
import com.welvelia.android.social.connect.facebook.FacebookCallback;
import com.welvelia.android.social.connect.facebook.FacebookConnector;
import com.welvelia.android.messages.DefaultService;
import com.welvelia.android.theme.widget.ThemedDialog;
import com.welvelia.android.widget.SFRTextView;

/**
 * Facebook dialog rendering a Facebook page in a web view
 * 
 * 
 */
public class LoginDialog extends Dialog {

    /**
     * Trace tag
     */
    protected static final String TAG = LoginDialog.class.getSimpleName();

    /**
     * The view in charge of displaying the dialog content
     */
    protected View contentView;
    /**
     * web View in charge of rendering the facebook page
     */
    protected WebView webView;
    /**
     * the progress dialog
     */
    protected Dialog progressDialog;
    /**
     * The view in charge of updating the web page title
     */
    protected TextView titleView;
    /**
     * Dialog action url
     */
    protected String url;
    /**
     * the web client defining actions triggered upon page loading
     */
    protected WebViewClient webClient;

    /**
     * Default constructor
     * 
     * @param context
     *            the owning activity
     * @param url
     *            the url to load
     * @param webClient
     *            the web client handling the Facebook redirections
     */
    private LoginDialog(Activity context, String url, WebViewClient webClient) {
        super(context);
        this.url = url;
        this.webClient = webClient;
        // Created up front so that onPageStarted can show it. Its Close button stops loading and
        // closes this dialog too.
        this.progressDialog = createProgressDialog(context, this);
    }

    private static Dialog createProgressDialog(Activity context, final LoginDialog owner) {

        final ThemedDialog dialog = new ThemedDialog(context);
        dialog.setTitle(Strings.loginTitle);
        int icon = Drawables.drawableIcon;
        dialog.showProgress();
        dialog.setNegativeButton(Strings.closeLabel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The owner is null for the logout progress, where Close only hides the progress
                // dialog.
                if (owner != null) {
                    owner.webView.stopLoading();
                    owner.dismiss();
                }
                dialog.dismiss();
            }
        });

        return dialog;
    }

    /**
     * Login dialog creation method; logs out instead when a session is valid
     * 
     * @return the login dialog, or null when logging out
     */
    public static LoginDialog createLoginDialog(Activity context, FacebookConnector connector,
            final FacebookConnector.Listener listener) {
        LoginDialog dialog = null;
        // A valid session makes this call log out instead, and it returns null. Callers must check
        // for null before showing.
        if (connector.isSessionValid()) {
            DefaultService.logScreen(context.getApplication(), "facebook_logout", null);
            final Dialog progress = createProgressDialog(context, null);
            progress.show();
            connector.execute(0, new FacebookCallback() {

                @Override
                public void onError(AppException e) {
                    progress.dismiss();
                    // The error must also be a CodedError, or this cast throws ClassCastException.
                    listener.onError((CodedError) e);
                }

                @Override
                public void onComplete() {
                    progress.dismiss();
                    Bundle b = new Bundle();
                    // Action 2 marks a logout for DefaultDialogListener.
                    b.putInt("facebook.dialog.action", 2);
                    listener.onComplete(b);
                }
            });

        } else {
            DefaultService.logScreen(context.getApplication(), "facebook_login", null);
            String url = connector.getLoginUrl();
            dialog = new LoginDialog(context, url, connector.createWebViewClient(listener));
        }
        return dialog;
    }

    /**
     * Overloaded factory method for feed dialog; logs in first when no session is valid
     */
    public static LoginDialog createFeedDialog(Activity context, FacebookConnector connector,
            FacebookConnector.Listener listener, String name, String caption, String description, String pictureUrl,
            String link) {
        LoginDialog dialog;
        // Built before the session check. Without a session it becomes the post-login redirect and
        // carries no access_token.
        String url = connector.buildFeedUrl(name, caption, description, pictureUrl, link);
        if (connector.isSessionValid()) {
            dialog = new LoginDialog(context, url, connector.createWebViewClient(listener));
        } else {
            DefaultService.logScreen(context.getApplication(), "facebook_login", null);
            // The login page is loaded first, then AuthWebViewClient loads the feed URL once the
            // token arrives.
            dialog = new LoginDialog(context, connector.getLoginUrl(), connector.createWebViewClient(listener, url));
        }

        return dialog;
    }

    /**
     * Resizes the dialog according to the size of the display
     */
    public final void resizeDialog() {
        Display dim = getWindow().getWindowManager().getDefaultDisplay();
        Resources res = getContext().getResources();

        // contentView is set in onCreate, so this must be called after the dialog is created. The
        // content fills the display less the insets: a 720 px width with a 40 px inset gives 680
        // px.
        int widthInset = res.getDimensionPixelSize(Dimens.dialogPadding);
        int heightInset = res.getDimensionPixelSize(Dimens.dialogHeightInset);

        contentView.getLayoutParams().width = dim.getWidth() - widthInset;
        contentView.getLayoutParams().height = dim.getHeight() - heightInset;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is added, hence before
        // addContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        Context c = getContext();
        Display dim = getWindow().getWindowManager().getDefaultDisplay();
        Resources res = getContext().getResources();

        // Set up the content view
        LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the size comes from the params passed to addContentView.
        contentView = inflater.inflate(Layouts.dialogLayout, null);

        // Set up the layout params
        int widthInset = res.getDimensionPixelSize(Dimens.dialogPadding);
        int heightInset = res.getDimensionPixelSize(Dimens.dialogHeightInset);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(dim.getWidth() - widthInset,
                dim.getHeight() - heightInset);

        addContentView(contentView, params);

        // The view found must be an SFRTextView, or the cast throws.
        titleView = (SFRTextView) contentView.findViewById(Ids.dialogContentView);
        webView = (WebView) contentView.findViewById(Ids.dialogWebView);
        // This inner client wraps webClient, adding progress display and dismissal.
        webView.setWebViewClient(new DialogWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // The first load fires onPageStarted, which shows the progress dialog.
        webView.loadUrl(url);
    }

    /**
     * the built in custom web view client. It handles basic internal actions
     * 
     */
    protected final class DialogWebViewClient extends WebViewClient {
        @Override
        public final void onPageFinished(WebView view, String url) {
            String title = webView.getTitle();
            // An empty title leaves the previous one in place.
            if (title != null && title.length() > 0) {
                titleView.setText(title);
            }
            progressDialog.dismiss();
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressDialog.show();
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The wrapped client handled the URL. The dialog closes unless a login is still
            // waiting to load its redirect URL.
            if (webClient.shouldOverrideUrlLoading(view, url)) {
                // Keep the dialog open while a login is followed by a redirection URL
                if (!(webClient instanceof FacebookConnector.AuthWebViewClient)
                        || !((FacebookConnector.AuthWebViewClient) webClient).isLoginActive()) {
                    dismiss();
                }
                return true;
            } else if (!url.startsWith("http")) {
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
            // Let the web view load http URLs
            return false;
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The error is reported first, then the dialog closes.
            webClient.onReceivedError(view, errorCode, description, failingUrl);
            dismiss();
        }
    }
}
