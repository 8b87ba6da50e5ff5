package com.welvelia.android.common.compat;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Build;

/**
 * Saves preference edits without blocking the caller where the platform allows it: the in-memory
 * values change at once and the file is written in the background.
 */
public final class EditorCommitter {

	@SuppressLint("MethodWrapperRequired")
	public static void commit(SharedPreferences.Editor editor) {
		if (Build.VERSION.SDK_INT >= 9) {
			editor.apply();
		} else {
			editor.commit();
		}
	}
}
