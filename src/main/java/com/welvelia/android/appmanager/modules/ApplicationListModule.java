/*
 * Builds the list of apps shown by the manager and caches it in a private preferences file, with
 * one JSON string per package. performAction first replays the cached list, then runs the app-init
 * request through storage and converts the returned entries into Application objects. Their icons
 * come from disk or from the platform default; if any default was used, a second pass tries to
 * download the missing icons through the tracker. Each stage sorts the list and dispatches it with
 * the same event, so listeners may get several updates per run, and the final list is written back
 * to preferences.
 */
package com.welvelia.android.appmanager.modules;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.welvelia.android.common.graphics.DrawableUtils;
import com.welvelia.android.common.compat.EditorCommitter;
import com.welvelia.android.http.AdException;
import com.welvelia.android.sea.init.data.model.Application;
import com.welvelia.android.sea.init.data.model.InitAppResponse;
import com.welvelia.android.sea.prefs.SeaEnums.InitStep;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class ApplicationListModule extends com.welvelia.android.module.Module {

	private static boolean		skipExcluded = true;
	
	// Events
	public static final com.welvelia.android.module.EventType addApplicationsError = new com.welvelia.android.module.EventType("ADD_APPLICATIONS");

	// Attributes
	private boolean loaded;
	/**
	 * Set by loadIcon whenever it falls back to the platform icon; performAction reads it to
	 * decide whether a second, downloading icon pass is needed.
	 */
	private boolean 				defaultIconUsed;
	/**
	 * Opened in setAppContext, so that must run before performAction or saveToPrefs.
	 */
	private SharedPreferences		prefs;
	
	public ApplicationListModule(String name) {
		super(ModuleType.APPLICATION_MODULE, 1, name, null);
	}
	
	@Override
	public final void setAppContext(final com.welvelia.android.manager.ApplicationManager appContext) {
		super.setAppContext(appContext);

		prefs = getAppContext().getContext().getSharedPreferences("com.welvelia.android.applicationmanager.applicationdatatask", Context.MODE_PRIVATE);
	}

	/**
	 * Ready only when the upgrade module finished with OK; if UpgradeModule cannot be loaded, the
	 * startup module's result is checked instead.
	 */
	@Override
	public final boolean checkPreconditions() throws com.welvelia.android.module.ModuleException {
		UpgradeModule upgradeModule;
		try {
			upgradeModule = (UpgradeModule) super.getAppContext().getModule(UpgradeModule.class);
		} catch (NoClassDefFoundError e) {
			upgradeModule = (StartupModule) super.getAppContext().getModule(StartupModule.class);
		}
		return upgradeModule.getResult().getCode() == com.welvelia.android.module.ModuleResult.ResultCode.OK;
	}

	@Override
	public final void initialize() {
	}

	@Override
	public final void performAction() {
		boolean initOk = false;
		
		// Fetch existing data from cache
		final Map<String, ?> defaultPrefs = prefs.getAll();
		ArrayList<Application> applications = new ArrayList<Application>();
		if (!defaultPrefs.isEmpty()) {
			for (Object jsonObj : defaultPrefs.values()) {
				try {
					final Application app = Application.fromJson(getAppContext().getContext(), String.valueOf(jsonObj));
					if (app != null) {
						applications.add(app);
					}
				} catch(Exception e) {
					// Do nothing
				}
			}
		
			// The cached list goes out before the init call; clearing it afterwards means a failed
			// init leaves the list empty, and saveToPrefs then keeps the stored cache as it was.
			if (!applications.isEmpty()) {
				Collections.sort(applications);
				dispatchEvent(addApplicationsError, applications.toArray(new Application[0]));
				applications.clear();
			}
		}

		initOk = getAppContext().getStorage().performInitApp(getAppContext().getTracker(), false, false, true);
		if (initOk) {
			getAppContext().getStorage();
			if (InitStep.INIT_APP_V2 == InitStep.INIT_APP_V2) {
				List<InitAppResponse.AppEntry> apps = getAppContext().getStorage().getConfig().applications;
				if (apps == null) {
					loaded = false;
				} else {
					// Icons here come only from the disk cache or the default, because toAppItems
					// passes no URL to loadIcon.
					applications = toAppItems(getAppContext().getContext(), apps);
				}
			}
			
			if (!applications.isEmpty()) {
				Collections.sort(applications);
				dispatchEvent(addApplicationsError, applications.toArray(new Application[0]));
			}
		}
		
		// The second pass runs only when at least one default icon was used; fillIcons passes each
		// item's icon URL, so missing icons are downloaded, cropped and saved.
		if (initOk && defaultIconUsed) {
			getAppContext().getStorage();
			if (InitStep.INIT_APP_V2 == InitStep.INIT_APP_V2) {
				getAppContext().getContext();
				applications = fillIcons(applications);
			}
	
			if (!applications.isEmpty()) {
				Collections.sort(applications);
				dispatchEvent(addApplicationsError, applications.toArray(new Application[0]));
			}
		}

		// Writes whatever list the last stage produced; an empty list leaves the previous cache in
		// place.
		saveToPrefs(applications);
		loaded = true;
	}
	
	private ArrayList<Application> fillIcons(final ArrayList<Application> appItems) {
		ArrayList<Application> ret = null;
		
		if (appItems != null && appItems.size() != 0) {
			ret = appItems;
		
			for (int i = 0; i < ret.size(); i++) {
				final Application previousItem = ret.get(i);
				Drawable icon = loadIcon(getFileName(previousItem.getIconUrl()), previousItem.getIconUrl());
				previousItem.setIcon(icon);
			}
		}
		
		return ret;
	}

	/**
	 * Tries a cached file in the app files dir first, then a download from iconUrl, which is
	 * cropped and saved under filename for the next run. Any failure or null result falls back to
	 * the system default app icon, sets defaultIconUsed and writes default.png if it is not on
	 * disk. The catch and finally blocks repeat this fallback, so errors from the tracker,
	 * decoding or saving all end the same way.
	 */
	private Drawable loadIcon(final String filename, final String iconUrl) {
		Drawable ret = null;
		final Resources resources = getAppContext().getContext().getResources();
				
		try {
			boolean iconLoaded = false;
			String cachedIconPath = getIconPath(filename);
			
			// The name default.png marks an item with no usable URL, so the placeholder file is
			// never treated as a cached real icon.
			if (!cachedIconPath.endsWith("default.png") &&
				(new File(cachedIconPath)).exists()) {
				ret = DrawableUtils.fromFile(resources,
						 cachedIconPath);
				iconLoaded = true;
			} else if (iconUrl != null) {
				
				Bitmap image = getAppContext().getTracker().getBitmap(iconUrl);
				
				if (image != null) {
					Bitmap croppedImage = DrawableUtils.cropIcon(resources, image);
					saveBitmap(filename, croppedImage);

					ret = DrawableUtils.fromBitmap(resources,
							 croppedImage);
					iconLoaded = true;
				}
			}

			if (!iconLoaded) {
				defaultIconUsed = true;
				
				ret = resources.getDrawable(android.R.drawable.sym_def_app_icon);
				
				String defaultPath = getIconPath("default.png");
				if (!(new File(defaultPath)).exists()) {
					Bitmap bitmap = BitmapFactory.decodeResource(resources, android.R.drawable.sym_def_app_icon);
					try {
						saveBitmap("default.png", bitmap);
					} catch (Exception e1) {
					}
				}
			}		
		} catch (AdException e) {
			defaultIconUsed = true;
			
			ret = resources.getDrawable(android.R.drawable.sym_def_app_icon);
			
			String defaultPath = getIconPath("default.png");
			if (!(new File(defaultPath)).exists()) {
				Bitmap bitmap = BitmapFactory.decodeResource(resources, android.R.drawable.sym_def_app_icon);
				try {
					saveBitmap("default.png", bitmap);
				} catch (Exception e1) {
				}
			}
		} catch (Exception e) {
			defaultIconUsed = true;
			
			ret = resources.getDrawable(android.R.drawable.sym_def_app_icon);
			
			String defaultPath = getIconPath("default.png");
			if (!(new File(defaultPath)).exists()) {
				Bitmap bitmap = BitmapFactory.decodeResource(resources, android.R.drawable.sym_def_app_icon);
				try {
					saveBitmap("default.png", bitmap);
				} catch (Exception e1) {
				}
			}
		} finally {
			if (ret == null) {
				defaultIconUsed = true;
				
				ret = resources.getDrawable(android.R.drawable.sym_def_app_icon);
				
				String defaultPath = getIconPath("default.png");
				if (!(new File(defaultPath)).exists()) {
					Bitmap bitmap = BitmapFactory.decodeResource(resources, android.R.drawable.sym_def_app_icon);
					try {
						saveBitmap("default.png", bitmap);
					} catch (Exception e1) {
					}
				}
			}
		}
	
		return ret;
	}

	/**
	 * Static, so it needs no module instance; it empties the same preferences file this module
	 * caches into, using a synchronous commit.
	 */
	@SuppressLint("MethodWrapperRequired")
	public static void clearPrefs(final Context context) {
		final SharedPreferences prefs = context.getSharedPreferences("com.welvelia.android.applicationmanager.applicationdatatask", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.clear();
		editor.commit();
	}
	
	private static String getFileName(final String itemUrlIcnStr) {
		String filename = "default.png";
		if (itemUrlIcnStr != null) {
			try {
				URL url = new URL(itemUrlIcnStr);
				String[] urlTokens = url.getFile().split("/");
				filename = urlTokens[urlTokens.length - 1];
			} catch (MalformedURLException e) {
				// Do nothing
			}
		}
		return filename;
	}
	
	/**
	 * Writes a full-quality PNG to a private file in the app files dir, where getIconPath points;
	 * errors are rethrown after the stream closes, so any normal return is true.
	 */
	private boolean saveBitmap(final String filename, final Bitmap bitmap) throws Exception {
		boolean ret = true;
		
		FileOutputStream output = null;
		try {
			output = getAppContext().getContext().openFileOutput(filename, Context.MODE_PRIVATE);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
		} catch (FileNotFoundException e) {
			ret = false;
			throw e;
		} catch (Exception e) {
			ret = false;
			throw e;
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					// Do nothing
				}
			}
		}
		
		return ret;
	}
	
	private String getIconPath(final String filename) {
		return getAppContext().getContext().getFilesDir() + "/" + filename;
	}

	/**
	 * Skips this app's own package and, while skipExcluded is set, any entry whose url contains
	 * "_excluded_". Null input gives null; otherwise the list may be empty.
	 */
	private ArrayList<Application> toAppItems (final Context context, final List<InitAppResponse.AppEntry> seaApps) {
		ArrayList<Application> ret = null;
		
		if (seaApps != null) {
			ret = new ArrayList<Application>();
			
			final String contextPackageName = context.getPackageName();
			for (InitAppResponse.AppEntry entry : seaApps) {
				final String appPackage = entry.packageName;
				if (!contextPackageName.equals(appPackage)) {
					if (!skipExcluded || !entry.url.contains("_excluded_")) {	
						final int startidx = entry.url.indexOf("?");
						if (startidx != -1) {
							entry.url = entry.url.substring(0, startidx);
						}
						
						final String fileName = getFileName(entry.iconUrl);
						Drawable icon = loadIcon(fileName, null);
						ret.add(new Application(entry.title != null ? entry.title : appPackage, appPackage, entry.version, entry.description, icon, getIconPath(fileName), entry.id, entry.type, entry.flags, entry.url, entry.action, entry.iconUrl));
					}
				}
			}
		}
		
		return ret;
	}

	@SuppressLint("CommitPrefEdits")
	private void saveToPrefs(final ArrayList<Application> appItems) {
		if (appItems != null && appItems.size() != 0) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.clear();
			for (int i = 0; i < appItems.size(); i++) {
				Application prevApp = appItems.get(i);
				editor.putString(prevApp.getPackageName(), prevApp.toJson());
			}
            EditorCommitter.commit(editor);
		}
	}
}
