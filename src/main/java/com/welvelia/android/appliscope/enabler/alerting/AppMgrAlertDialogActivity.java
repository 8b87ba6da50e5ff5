/*
 * Builds the popup shown for a pushed app alert. It reads the app details that AppMgrAlertService
 * packs into the extras, logs the display, and fills a custom dialog with app info and buttons.
 * The positive button depends on whether the app's package is installed: it either launches the
 * app, or reports the download to the stat URL and opens the download link. Cancel and the
 * more-info link both log a click and close the dialog; more-info first opens the main screen on
 * the app's page with the alert ID attached. The built dialog is stored in the inherited dialog
 * field.
 */
package com.welvelia.android.appliscope.enabler.alerting;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.welvelia.android.appliscope.R;
import com.welvelia.android.appliscope.SFRAppliScope;
import com.welvelia.android.appliscope.SFRAppliScopeApplication;
import com.welvelia.android.appliscope.cache.AppCatalog;
import com.welvelia.android.appliscope.widget.AppliScopeAlertDialog;
import com.welvelia.android.nav.tracking.Analytics;
import com.welvelia.android.theme.alert.BaseAlertActivity;

public class AppMgrAlertDialogActivity extends BaseAlertActivity {

	private static final String TAG = AppMgrAlertDialogActivity.class.getSimpleName();

	@Override
    protected final void createDialog(String id, Bundle extras) {

		final SFRAppliScopeApplication application = (SFRAppliScopeApplication) getApplication();

		// Fetch the extras
		final String appId = extras.getString("app_id");
		// The keys match what AppMgrAlertService.showAppAlert writes: "app_icon" holds the item
		// version value, "app_down" the download URL, and "app_stat_url" the category value.
		final String appName = extras.getString("app_icon");
		final String appUrl = extras.getString("app_down");
		final String message = extras.getString("app_message");
		final String appPackage = extras.getString("app_package");
		final String statUrl = extras.getString("app_stat_url");


		Analytics.logAction(application, "push_dialog", appPackage);

		final AppliScopeAlertDialog alertDialog = new AppliScopeAlertDialog(this, (byte) 0);

		alertDialog.setTitle(getResources().getString(R.string.app_name));
		// The plain message area is cleared, and the alert message goes to showAppInfo on the next
		// line instead.
		alertDialog.setMessageText(null);

		alertDialog.showAppInfo(appId, message, appName, application);

		// If the application is already installed
		if (AppCatalog.isAppInstalled(getApplicationContext(), appPackage)) {
			// In the installed case the button launches the app through its launch intent. An
			// empty package name skips the launch, and a package with no launcher activity yields
			// a null intent, so in both cases only the dialog closes.
			alertDialog.setPositiveButton(getResources().getString(R.string.launch_btn), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Analytics.logScreen(application, "dialog_launch_btn_clicked", appPackage);
					// Directly launch the application
					if (!TextUtils.isEmpty(appPackage)) {
						try {
							final Intent intent = application.getPackageManager().getLaunchIntentForPackage(appPackage);
							if (intent != null) {
								startActivity(intent);
							}
						} catch (ActivityNotFoundException e) {

						}
					}
					// Runs whether the launch happened, was skipped or failed, so the dialog
					// always goes away.
					closeDialog();
				}
			});
		}
		// If the application is not installed yet
		else {
			alertDialog.setPositiveButton(getResources().getString(R.string.download_btn),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Analytics.logScreen(application, "dialog_download_btn_clicked", appPackage);
							// The download is reported to the stat URL inside a Runnable handed to
							// the config's executeRunnable, with 8 and 1 passed as given, before
							// the download link is opened.
							application.getConfig().executeRunnable(new Runnable() {
								@Override
								public void run() {
									application.getDataManager().getUserState().reportDownload(statUrl);
								}
							}, 8, 1);

							// Open the download link of the application
							Intent intent = new Intent(Intent.ACTION_VIEW);
							// The URL stored by the service is used as the ACTION_VIEW data as it
							// is.
							intent.setData(Uri.parse(appUrl));
							startActivity(intent);

							closeDialog();
						}
					});
		}

		alertDialog.setNegativeButton(getResources().getString(R.string.cancel_btn),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Analytics.logScreen(application, "dialog_cancel_btn_clicked", appPackage);
						closeDialog();
					}
				});
		
		// More-info opens the main activity with a path-only URI, for example /showapp/42 for app
		// ID 42. It also carries the alert ID under the same extra key the service puts on its
		// notification intent.
		alertDialog.setOnFurtherInfoClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Analytics.logScreen(application, "dialog_more_info_btn_clicked", appPackage);
				final Intent more = new Intent(application.getApplicationContext(), SFRAppliScope.class);
				final Uri path = Uri.parse("/showapp/" + appId);
				more.setData(path);
				more.putExtra("com.welvelia.android.applicationmanager.alert.id", id);
				startActivity(more);
                closeDialog();
			}
		});

		// Hands the dialog to the base class through its dialog field; this method only builds it.
		dialog = alertDialog;
	}

}
