/*
 * Stores strings in named SharedPreferences files with both the entry name and the value
 * encrypted. Names are encrypted with GeneratedText's primary text as the seed and values with its
 * secondary text. Get and remove find an entry only because encrypting the same plain key with the
 * same seed yields the same stored name. The plain writers commit through EditorCommitter, while
 * the Now variants call Editor.commit, which writes synchronously.
 */
package com.welvelia.android.identity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.welvelia.android.common.compat.EditorCommitter;
import com.welvelia.android.util2.GeneratedText;

/**
 * Base class for entities wanting to store securely some data using preferences.
 */
/*package*/ class PrefsBase {

    /**
     * Returns null when the seed is missing, the value is null or encryption throws. An empty
     * value maps to "" without encrypting.
     */
    private static String encrypt(String someKey, String someValue) {
        String encryptedValue = null;
        if (someKey != null && someKey.length() > 0 && someValue != null) {
            try {
                encryptedValue = someValue.length() <= 0 ? "" : AesCipher.encryptHex(someKey, someValue);
            } catch (Exception e) { /* not fatal */ }
        }
        return encryptedValue;
    }

    /**
     * Mirrors encrypt. A stored value that fails to decrypt comes back as null instead of raising.
     */
    private static String decrypt(String someKey, String someValue) {
        String decryptedValue = null;
        if (someKey != null && someKey.length() > 0 && someValue != null) {
            try {
                decryptedValue = someValue.length() <= 0 ? "" : AesCipher.decryptHex(someKey, someValue);
            } catch (Exception e) { /* not fatal */ }
        }
        return decryptedValue;
    }

    @SuppressLint("CommitPrefEdits")
	protected static final void putEncryptedString(final Context ctx, final String prefsName,
                                                   final String prefsKey, final String prefsValue) {
        final String value = prefsValue;
        final String key = prefsKey;

        // Every read and write reopens the named file, so all methods with the same prefsName
        // share one store.
        final SharedPreferences myPrefs = ctx.getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor ed = myPrefs.edit();
        // A null value, or one whose encryption fails, reaches putString as null, which
        // SharedPreferences treats as removing that entry.
        ed.putString(encrypt(GeneratedText.getPrimaryText(), key), encrypt(GeneratedText.getSecondaryText(), value));
        EditorCommitter.commit(ed);
    }

    @SuppressLint("CommitPrefEdits")
	protected static final void removeEncryptedKeys(final Context ctx, final String prefsName, final String ...keys) {
        final SharedPreferences myPrefs = ctx.getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS);
        final SharedPreferences.Editor editor = myPrefs.edit();
        for (final String key : keys) {
            // The plain key must be encrypted the same way as in putEncryptedString; otherwise the
            // name would not match and nothing is removed.
            editor.remove(encrypt(GeneratedText.getPrimaryText(), key));
        }
        EditorCommitter.commit(editor);
    }

    protected static final String getEncryptedString(final Context ctx, final String prefsName,
                                                     final String prefsKey, final String def) {
        final SharedPreferences myPrefs = ctx.getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS);
        String resultValue;

        // A missing entry returns def. An entry that exists but fails to decrypt returns null, not
        // def.
        final String value = myPrefs.getString(encrypt(GeneratedText.getPrimaryText(), prefsKey), null);
        if (value != null) {
            resultValue = decrypt(GeneratedText.getSecondaryText(), value);
        } else {
            resultValue = def;
        }
        return resultValue;
    }

    /**
     * Same as {@link #removeEncryptedKeys(Context, String, String...)}, but commits at once.
     * @param ctx Context to use
     * @param prefsName preferences file name
     * @param keys - keys to be removed
     */
    @SuppressLint("MethodWrapperRequired")
	protected static final void removeEncryptedKeysNow(final Context ctx, final String prefsName, final String ...keys) {
        final SharedPreferences myPrefs = ctx.getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS);
        final SharedPreferences.Editor editor = myPrefs.edit();
        for (final String key : keys) {
            editor.remove(encrypt(GeneratedText.getPrimaryText(), key));
        }
        // Unlike removeEncryptedKeys, this commits directly so the removal is on disk when the
        // method returns.
        editor.commit();
    }

    @SuppressLint("CommitPrefEdits")
	protected static final void clearPrefs(final Context ctx, final String prefsName) {
        final SharedPreferences myPrefs = ctx.getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor ed = myPrefs.edit();
        // Clearing drops every entry in the file, including entries written under other encryption
        // seeds.
        ed.clear();
        EditorCommitter.commit(ed);
    }

    @SuppressLint("MethodWrapperRequired")
    protected static final void clearPrefsNow(final Context ctx, final String prefsName) {
        final SharedPreferences myPrefs = ctx.getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor ed = myPrefs.edit();
        ed.clear();
        ed.commit();
    }
}
