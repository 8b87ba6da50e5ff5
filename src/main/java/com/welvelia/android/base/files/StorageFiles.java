package com.welvelia.android.base.files;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Files of the application on the external storage.
 */
public final class StorageFiles {

	/**
	 * The database file of the given name in the application's folder on the external storage; the
	 * folder is made when missing.
	 */
	public static File getExternalDatabaseFile(Context context, String name) {
		File root = context.getExternalFilesDir(null);
		if (root == null) {
			root = new File(new File(new File(Environment.getExternalStorageDirectory(), "Android"), "data"),
					context.getPackageName());
		}
		final File dir = new File(root, "databases");
		dir.mkdirs();
		return new File(dir, name);
	}
}
