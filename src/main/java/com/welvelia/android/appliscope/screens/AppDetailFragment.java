/*
 * Shows the detail screen for one catalog item inside an AppliItemView. buildView reads the item
 * from its arguments, registers a listener on the shared AppCatalog and a package broadcast
 * receiver, wires the click and rating handlers, then asks the catalog to load the item. The
 * catalog answers through AppDetailCallbacks, which post to the UI thread to fill the view with
 * the item, its icon, preview thumbnails, a related list and status toasts. Most of those
 * callbacks first check that app and currentView still match, because answers can arrive after the
 * screen has moved to another item or been hidden. onHide undoes the registrations, cancels work
 * tagged with imageSize and detaches every view listener, so buildView must run again before the
 * screen is reused.
 */
package com.welvelia.android.appliscope.screens;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RatingBar;
import android.widget.Toast;

import com.welvelia.android.ads.AdManager;
import com.welvelia.android.h.banner.AdLoader;
import com.welvelia.android.h.banner.BannerListener;
import com.welvelia.android.appliscope.R;
import com.welvelia.android.appliscope.SFRAppliScope;
import com.welvelia.android.appliscope.SFRAppliScopeApplication;
import com.welvelia.android.appliscope.cache.AppCatalog;
import com.welvelia.android.appliscope.cache.ThumbnailCache;
import com.welvelia.android.appliscope.model.AppDetails;
import com.welvelia.android.appliscope.model.AppInfo;
import com.welvelia.android.appliscope.model.AppListListenerAdapter;
import com.welvelia.android.appliscope.view.AppliItemView;
import com.welvelia.android.nav.ActivityHost;
import com.welvelia.android.nav.AppNavigator;
import com.welvelia.android.nav.ViewProvider;
import com.welvelia.android.nav.screen.base.BaseScreen;
import com.welvelia.android.nav.tracking.Analytics;
import com.welvelia.android.social.connect.facebook.ui.DefaultDialogListener;
import com.welvelia.android.social.connect.facebook.ui.LoginDialog;
import com.welvelia.android.share.ShareUtils;
import com.welvelia.android.twitter.ui.DefaultTwitterListener;
import com.welvelia.android.twitter.ui.TwitterLoginDialog;
import com.welvelia.android.theme.viewpagerindicator.PageLifecycle;
import com.welvelia.android.theme.widget.Toaster;

import java.lang.ref.SoftReference;

/**
 * Serves the /item and /showapp ids and is also the page type that AppPagerController casts each
 * tab to.
 */
public class AppDetailFragment extends BaseScreen implements PageLifecycle {

	@SuppressWarnings("unused")
	private static final String	TAG	= AppDetailFragment.class.getSimpleName();

	private Context context;
	private AppDetailCallbacks callbacks;
	private AppCatalog appCache;
	private ThumbnailCache imageCache;
	private AdLoader adManager;

	/**
	 * The item on screen. onAppInfoChanged replaces it with each newer object, and
	 * ImageLoadCallback compares against it by reference.
	 */
	AppInfo app = null;
	/**
	 * Latest related list, kept in a field so the posted UI runnable reads the newest list rather
	 * than the one it was posted with.
	 */
	private AppInfo[] apps = null;
	/**
	 * Held softly so onConfigurationChanged can resize an open share dialog without this screen
	 * keeping it alive.
	 */
	private SoftReference<LoginDialog> shareDialogRef = null;
	private BroadcastReceiver packageReceiver = null;
	/**
	 * Stays 0 until buildView derives it from the item id.
	 */
	private int imageSize;


	/**
	 * The host must be a Context and the application an SFRAppliScopeApplication, or these casts
	 * throw ClassCastException.
	 */
	public AppDetailFragment(ActivityHost activity) {
		super(activity);
		context = (Context) activity;
		this.callbacks = new AppDetailCallbacks();
		this.appCache = ((SFRAppliScopeApplication) this.application).getDataManager();
		this.imageCache = ((SFRAppliScopeApplication) this.application).getCache();
		imageSize = 0;
	}

	/**
	 * Receives catalog events on whatever thread the catalog calls from, so every view change is
	 * posted with runOnUiThread.
	 */
	private final class AppDetailCallbacks extends AppListListenerAdapter {

		/**
		 * lastMessage and toast let a repeated message show the existing Toaster again instead of
		 * building a new one each time.
		 */
		private String lastMessage = null;
		private Toaster toast = null;

		@Override
		public void onLoadFailed(int event, final int resId) {
			// Event 1 only matters while no complete info is shown: the user is told, and
			// navigation goes back if /item is the current page. Event 10 re-enables rating input
			// and shows the like error.
			if (event == 1) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if (app == null || !app.isComplete()) {
							Toaster.makeText(activity, activity.getText(R.string.error_case_application_update) + activity.getString(resId), Toast.LENGTH_LONG).show();

							if (((SFRAppliScope) activity).getContentHelper().getCurrentPageName().equals("/item")) {
								application.back();
							}
						}
					}
				});
			}
			else if (event == 10) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if (currentView != null) {
							((AppliItemView) currentView).enableRatingInput();
						}

						Toaster.makeText(activity, activity.getText(R.string.error_case_like) + activity.getString(resId), Toast.LENGTH_SHORT).show();
					}
				});
			}
		}

		@Override
		public void onAppInfoChanged(final AppInfo info) {

			// Ignores events for other items or for a screen whose view was cleared by onHide.
			if (app == null || currentView == null || !info.getItemId().equals(app.getItemId())) {
				return;
			}
			else {

				Analytics.logAction(AppDetailFragment.this.application, "app_details", info.getItemId());

				// Stored before posting, so the runnable and any later callback see the newer
				// info.
				app = info;

				String[] categories = app.getPermissions();
				if (categories != null) {
					// Asks for the list keyed by the first getPermissions entry; onCategoryLoaded
					// accepts only results with that same key.
					appCache.loadSortedPage(categories[0], imageSize);
				}

				activity.runOnUiThread(new Runnable() {
					public void run() {

						// Checked again on the UI thread: app may have been replaced, or
						// currentView nulled by onHide, between posting and running.
						if (app == null || currentView == null || !info.getItemId().equals(app.getItemId())) {
							return;
						}

						((SFRAppliScope) activity).setActionBarProgress(false);
						AppliItemView v = ((AppliItemView) currentView);

						v.setApp(app);

						loadAppIcon(v);

						// Preloading previews
						String[] reviews = app.getReviews();
						// loadPreview returns a bitmap now, possibly null, and may call back
						// later. The index travels as a string id and is parsed back to the slot,
						// so the third entry uses id "2" and both results land in photo slot 2.
						if (reviews != null) {
							for (int i = 0; i < reviews.length; i++) {
								Bitmap thumb = null;
								thumb = imageCache.loadPreview(reviews[i], i + "", new ThumbnailCache.Callback() {

									@Override
									public void onBitmapLoaded(Bitmap image, String imageId) {
										if (currentView != null) {
											((AppliItemView) currentView).addPhotoThumb(image, Integer.valueOf(imageId));
										}
									}
								}, imageSize);
								v.addPhotoThumb(thumb, Integer.valueOf(i));
							}
						}
						// Same scheme as the photo previews, but fed from getCategories and placed
						// as video thumbs.
						String[] categories = app.getCategories();
						if (categories != null) {
							for (int i = 0; i < categories.length; i++) {
								Bitmap thumb = null;
								thumb = imageCache.loadPreview(categories[i], i + "", new ThumbnailCache.Callback() {
									@Override
									public void onBitmapLoaded(Bitmap image, String imageId) {
										if (currentView != null) {
											((AppliItemView) currentView).addVideoThumb(image, Integer.valueOf(imageId));
										}
									}
								}, imageSize);
								v.addVideoThumb(thumb, Integer.valueOf(i));
							}
						}

					}

				});
			}
		}

		@Override
		public void onAppInfoUpdated(final AppInfo info, final String message) {
			if (app == null || currentView == null || !(app.getItemId().equals(info.getItemId()))) {
				return;
			}
			else {
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (toast == null || !message.equals(lastMessage)) {
							toast = Toaster.makeText(activity, message, Toast.LENGTH_SHORT);
							lastMessage = message;
						}
						toast.show();
					}
				});
			}
		}

		@Override
		public void onCategoryLoaded(String categoryId, int type, final AppInfo[] items, boolean cached) {

			if (app == null || currentView == null) {
				return;
			}
			String[] categories = app.getPermissions();
			// Accepts only type 0 results for the key requested in onAppInfoChanged, and nothing
			// when that key list is empty.
			if (categories == null || categories.length == 0 || !categoryId.equals(categories[0]) || type != 0) {
				return;
			}

			apps = items;

			activity.runOnUiThread(new Runnable() {
				public void run() {
					if (app == null || currentView == null || apps == null) {
						return;
					}
					// i counts filled slots, not list positions, and the shown item is skipped
					// without using a slot. For a list [A, current, B, C, D, E], A to D fill slots
					// 0 to 3 and the loop stops at E.
					int i = 0;

					((AppliItemView) currentView).showMoreApps(apps);
					for (AppInfo ai : apps) {
						if (i == 4) {
							break;
						}
						if (ai.getItemId().equals(app.getItemId())) {
							continue;
						}
						((AppliItemView) currentView).setMoreApp(ai, i);

						// The callback captures the slot and the current app object, so an icon
						// arriving after the item changed is dropped.
						Bitmap im = imageCache.loadThumbnail(ai.getItemVersion(), ai.getItemId(), new ImageLoadCallback(i, app), imageSize);
						((AppliItemView) currentView).setMoreAppIcon(im, i);
						++i;
					}

				}
			});

		}
	}

	/**
	 * Needs app set. With no icon string it sets a null icon; otherwise it sets whatever the cache
	 * returns now, and the callback sets the later bitmap while the view is still shown.
	 */
	private void loadAppIcon(final AppliItemView view) {
		String iconUrl = app.getItemVersion();
		Bitmap image = null;

		if (iconUrl != null && iconUrl.length() > 0) {
			image = this.imageCache.loadThumbnail(iconUrl, this.app.getItemId(), new ThumbnailCache.Callback() {
				@Override
				public void onBitmapLoaded(Bitmap image, String imageId) {
					if (currentView != null) {
						view.setIcon(image);
					}
				}
			}, imageSize);
		}
		view.setIcon(image);

	}

	/**
	 * Compares app by reference, so once onAppInfoChanged stores a different object, icons
	 * requested earlier are dropped even for the same item id.
	 */
	private final class ImageLoadCallback implements ThumbnailCache.Callback {

		private int position = 0;
		private AppInfo app;

		public ImageLoadCallback(int position, AppInfo app) {
			this.position = position;
			this.app = app;
		}

		@Override
		public void onBitmapLoaded(Bitmap bitmap, String imageId) {
			if (AppDetailFragment.this.app == null || AppDetailFragment.this.app != app) {
				return;
			}
			if (currentView != null) {
				((AppliItemView) currentView).setMoreAppIcon(bitmap, position);
			}
		}

	}

	public AppInfo getApp() {
		return app;
	}

	@Override
	public ViewProvider buildView(String url, Bundle args) {

		AppliItemView view = null;

		if (args == null) {
			return null;
		}
		else if (args.containsKey("app")) {
			app = (AppInfo) args.getSerializable("app");
		}
		else if (args.containsKey("current_app")) {

			String appId = args.getString("current_app");
			app = new AppDetails();
			app.setItemId(appId);
			if (args.containsKey("app_name")) {
				activity.setTitle(args.getString("app_name"));
			}
		}
		else {
			return null;
		}

		((SFRAppliScopeApplication) application).getDataManager().addListener(callbacks);

		// Derived from the item id, e.g. id "42" gives 142. The same value goes to every load
		// below and to cancelTasks in onHide and onPageHidden, so it groups this screen's work. A
		// non-numeric id makes Integer.valueOf throw NumberFormatException.
		imageSize = Integer.valueOf(app.getItemId()) + 100;

		// Registered once per build. onHide unregisters the receiver and clears the field, so the
		// next buildView registers it again.
		if (packageReceiver == null) {
			final IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_PACKAGE_ADDED);
			filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
			filter.addDataScheme("package");
			try {
				packageReceiver = new BroadcastReceiver() {

					public void onReceive(Context context, Intent intent) {

						// The scheme-specific part of the package: URI is compared with
						// app.getId(), the same value the launch button treats as the package
						// name.
						final String packageName = intent.getData().getSchemeSpecificPart();
						if (packageName != null && app != null) {
							if (packageName.equals(app.getId())) {
								if (currentView instanceof AppliItemView) {
									((AppliItemView) currentView).updateDownloadButton(app);
								}
							}
						}
					}
				};
				application.registerReceiver(packageReceiver, filter);
			}
			catch (IllegalArgumentException e) {
				// ignored
			}
			catch (Exception e) {
				// Failsafe
			}
		}

		// A reused view is only scrolled to top; its banner was loaded when it was built, and
		// every listener is set again below because onHide cleared them.
		if (currentView != null) {
			view = (AppliItemView) currentView;
			view.scrollToTop();
		}
		else {

			final AppliItemView appliView = new AppliItemView(activity);

			AdManager dp = ((SFRAppliScopeApplication) application).getHelper();

			AppNavigator appnav = application.getNavigator();
			View adView = appliView.getPubView();

			// One AdLoader per screen, reused. Its banner container is shown on onShown and hidden
			// on onDismissed.
			if (this.adManager == null) {
				adManager = new AdLoader(activity, dp, appnav, adView);
			}
			adManager.load("868", imageSize, new BannerListener() {

				@Override
				public void onShown() {
					appliView.getPubContainer().setVisibility(View.VISIBLE);
				}

				@Override
				public void onLinkOpened(String landingUrl) {
					((SFRAppliScopeApplication) application).openUri(landingUrl);

					Analytics.logScreen(AppDetailFragment.this.application, "pub_clicked", "context_app_detail");
				}

				@Override
				public void onDismissed() {
					appliView.getPubContainer().setVisibility(View.GONE);
				}
			});

			view = appliView;
		}

		view.setShareMailListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Analytics.logScreen(AppDetailFragment.this.application, "share_by_email", app.getItemId());

				StringBuilder buffer = new StringBuilder(activity.getString(R.string.item_screen_mail_text_1));
				buffer.append("<br/>");
				// An empty package name falls back to a fixed link; otherwise the package name
				// string becomes the href of the item name.
				if (app.getPackageName().equals("")) {
					buffer.append("<a href=\"store.example\">");
				}
				else {
					buffer.append("<a href=\"" + app.getPackageName() + "\">");
				}
				buffer.append(app.getItemName()).append("</a><br/><br/>").append(activity.getText(R.string.item_screen_mail_text_2));

				ShareUtils.shareByMail(activity, activity.getString(R.string.item_screen_mail_subject), "<?xml version=\"1.0\" encoding=\"UTF-8\" ?> "
						+ "<font size= \"2\" face=\"Helvetica\">" + buffer.toString() + "</font>");
			}
		});

		view.setShareFacebookListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (app != null) {
					Analytics.logScreen(AppDetailFragment.this.application, "share_via_facebook", app.getItemId());

					// An empty website falls back to the appliscope_web_url resource, both here
					// and in the Twitter share.
					String website = app.getPackageName();
					Resources r = activity.getResources();
					LoginDialog shareDialog = LoginDialog.createFeedDialog(activity, ((SFRAppliScopeApplication) application).getFacebookClient(),
							new DefaultDialogListener(activity), "L'application <b>" + app.getItemName() + "</b>", r.getString(R.string.appliscope_web_url),
							r.getString(R.string.facebook_share_post_desciption), app.getItemVersion(), TextUtils.isEmpty(website) ? r
									.getString(R.string.appliscope_web_url) : website);
					shareDialog.show();
					// Kept so a rotation can resize the dialog while it is open.
					shareDialogRef = new SoftReference<LoginDialog>(shareDialog);
				}
			}
		});

		view.setShareTwitterListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (app != null) {
					Analytics.logScreen(AppDetailFragment.this.application, "share_via_twitter", app.getItemId());

					String website = app.getPackageName();
					TwitterLoginDialog.showShareDialog(activity, ((SFRAppliScopeApplication) application).getTwitterClient(),
							new DefaultTwitterListener(activity),
							activity.getString(R.string.twitter_post_description, app.getItemName(), TextUtils.isEmpty(website) ? activity.getString(R.string.appliscope_web_url) : website));
				}
			}
		});

		view.setDownloadClickListener(launchButtonListener);

		view.setCategoryClickListener(categoryClickListener);

		view.setPhotoClickListener(previewPicClickListener);

		view.setVideoClickListener(previewVideoClickListener);

		view.setMoreAppClickListener(appClickListener);

		view.setRatingChangeListener(ratingListener);

		// Set before loadApp, whose answer for a stored app may come before BaseScreen sets it.
		currentView = view;
		if (app != null) {
			view.setApp(app);
			((SFRAppliScope) activity).setActionBarProgress(true);
			appCache.loadApp(app.getItemId(), imageSize);
			loadAppIcon(view);
		}
		return view;
	}


	/**
	 * The clicked view's tag holds the category id sent to /category.
	 */
	private View.OnClickListener categoryClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			Analytics.logScreen(application, "app_to_category", v.getTag().toString());

			Bundle args = new Bundle();
			args.putString("id_category", v.getTag().toString());
			application.navigate("/category", args);
		}
	};

	private View.OnClickListener previewVideoClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			Analytics.logScreen(application, "preview_vid_clicked", app.getItemId());

			// The tag is an index into getTags(), so tag 1 opens the second entry as a URI.
			int position = (Integer) v.getTag();
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.getTags()[position])));
		}
	};

	private View.OnClickListener previewPicClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {

			Analytics.logScreen(application, "preview_pic_clicked", app.getItemId());

			// Posted to the view's queue so navigation runs after the click returns. The item is
			// handed to the catalog with setCurrentApp first, and a null tag means position 0.
			v.post(new Runnable() {
				public void run() {
					((SFRAppliScopeApplication) application).getDataManager().setCurrentApp(app);
					Bundle args = new Bundle();
					if (v.getTag() == null) {
						args.putInt("position_url", 0);
					}
					else {
						args.putInt("position_url", (Integer) v.getTag());
					}
					args.putString("current_app", app.getItemId());
					application.navigate("/gallery", args);
				}
			});
		}
	};

	private View.OnClickListener appClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {

			// Opens the related item through the id-only branch of buildView, with its name passed
			// as the title.
			Analytics.logScreen(application, "preview_app_clicked", v.getTag(R.id.app_id_tag).toString());

			Bundle args = new Bundle();
			args.putString("current_app", v.getTag(R.id.app_id_tag).toString());
			args.putString("app_name", v.getTag(R.id.app_name_tag).toString());
			application.navigate("/item", args);
		}
	};

	private View.OnClickListener launchButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Launches the package when installed, otherwise opens its store URL, and logs a
			// different action for each.
			if (AppCatalog.isAppInstalled(context, app.getId())) {

				Analytics.logScreen(((SFRAppliScope) context).getApplication(), "launch_btn_clicked", app.getItemId());

				AppInfo appInfo = app;

				if (appInfo != null) {
					String packageName = appInfo.getId();
					if (!TextUtils.isEmpty(packageName)) {
						try {
							Intent i = context.getPackageManager().getLaunchIntentForPackage(packageName);
							// packages without a launcher activity have no launch intent
							if (i != null) {
								context.startActivity(i);
							}
						}
						catch (ActivityNotFoundException e) {
							// ignored
						}
					}
				}
			}

			else {

				Analytics.logScreen(((SFRAppliScope) context).getApplication(), "download_btn_clicked", app.getItemId());

				final AppInfo appInfo = app;

				if (appInfo != null && appInfo.isComplete()) {
					String url = appInfo.getUrl();

					try {

						if (url.contains("market.android.com/details")) {
							int index = url.indexOf("details");
							url = "market://" + url.substring(index);
						}

						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

					}
					catch (ActivityNotFoundException e) {
						// ignored
					}

					// The download is reported through the config executor, after the store intent
					// has been started.
					application.getConfig().executeRunnable(new Runnable() {
						@Override
						public void run() {
							((SFRAppliScopeApplication) application).getDataManager().getUserState().reportDownload(appInfo);
						}
					}, 8, 1);
				}
			}
		}
	};

	private RatingBar.OnRatingBarChangeListener ratingListener = new RatingBar.OnRatingBarChangeListener() {

		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
			// Only user changes count. The rating is stored as text, so 3.5 becomes "3.5", and
			// sent truncated, so 3.5 is sent as 3.
			if (!fromUser || app == null) {
				return;
			}
			AppCatalog appli = ((SFRAppliScopeApplication) application).getDataManager();

			app.setSubtitle(String.valueOf(rating));

			appli.rateApp(app, (int) rating);
		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig, boolean rotated) {
		LoginDialog dialog = null;
		if (shareDialogRef != null) {
			dialog = shareDialogRef.get();
		}
		// The dialog may have been collected, in which case there is nothing to resize.
		if (dialog != null) {
			dialog.resizeDialog();
		}
		super.onConfigurationChanged(newConfig, rotated);
	}

	@Override
	public void onHide(String url) {
		if (packageReceiver != null) {
			try {
				application.unregisterReceiver(packageReceiver);
			}
			catch (IllegalArgumentException e) {
				// Receiver already unregistered, ignoring exception
			}

			catch (Exception e) {
				// Failsafe
			}
			finally {
				// Cleared even when unregistering fails, so the next buildView registers a fresh
				// receiver.
				packageReceiver = null;
			}
		}
		if (callbacks != null) {
			((SFRAppliScopeApplication) application).getDataManager().removeListener(callbacks);
		}
		// Uses the same imageSize that tagged the loadApp and image loads.
		appCache.cancelTasks(imageSize);

		if (currentView instanceof AppliItemView) {
			AppliItemView view = (AppliItemView) currentView;
			view.setShareMailListener(null);
			view.setShareFacebookListener(null);
			view.setShareTwitterListener(null);

			view.setDownloadClickListener(null);

			view.setCategoryClickListener(null);

			view.setPhotoClickListener(null);

			view.setVideoClickListener(null);

			view.setMoreAppClickListener(null);

			view.setRatingChangeListener(null);

			// With currentView null, pending callbacks and bitmap loads find no view and do
			// nothing.
			currentView = null;
		}
	}

	@Override
	public String[] getViewIds() {
		return new String[] { "/item", "/showapp" };
	}

	@Override
	public void onPageShown() {

	}

	@Override
	public void onPageHidden() {
		// Cancels the config group keyed by imageSize; the listeners and receiver stay until
		// onHide.
		application.getConfig().cancelGroup(imageSize);

	}


	@Override
	public void onDestroy() {
		// With callbacks null, a later onHide skips removeListener.
		this.callbacks = null;
		super.onDestroy();
	}
}
