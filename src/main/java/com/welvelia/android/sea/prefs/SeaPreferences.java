/*
 * Stores and reads SEA state in the app preferences through PrefsHelper. The values kept are the
 * request token, a flattened channel list, alert settings, a verified alias, an NPS launch count,
 * a session timestamp and a user id. Most accessors return null or a default when the context or
 * key is null, and writers drop exceptions, so a failed write leaves the old value in place.
 * SeaRequest reads the token and user id when it builds an inscription, and saves channels and
 * alias after a successful reply. getSessionTimestamp keeps one stored timestamp and replaces it
 * when it falls more than 3 behind SessionStore's current value.
 */
package com.welvelia.android.sea.prefs;

import android.content.Context;

import com.welvelia.android.identity.PrefsHelper;
import com.welvelia.android.sea.initapp.data.channel.Channel;
import com.welvelia.android.analytics.tracking.store.SessionStore;

import java.util.List;

public final class SeaPreferences {

    /**
     * Returns null rather than dflt when context or key is null; otherwise returns whatever
     * PrefsHelper gives back for the key.
     */
    private static String readSetting(final Context context, final String key, final String dflt) {
        String result = null;
        if (context != null && key != null) {
            result = PrefsHelper.getString(context, key, dflt);
        }
        return result;
    }

    /**
     * A null value is skipped rather than stored, so saving a null token keeps the previous one;
     * clearToken is the way to remove it.
     */
    private static void writeSetting(final Context context, final String key, final String value) {
        if (context != null && key != null && value != null) {
            try {
                PrefsHelper.putString(context, key, value);
            } catch (final Exception e) {
                // ignore
            }
        }
    }

    public static String getToken(final Context context) {
        return readSetting(context, "com.welvelia.android.sea.ip.token", null);
    }

    // Methode de sauvegarde du token
    public static void saveToken(final Context context, final String token) {
        writeSetting(context, "com.welvelia.android.sea.ip.token", token);
    }

    // Methode de sauvegarde de la liste des chaines
    public static void saveChannels(final Context context, final List<Channel> channels) {
        // format attendu CHANNEL_KEY:CHANNEL_INSCRIT:CHANNEL_NAME:CHANNEL_DESCRIPTION:CHANNEL_MODE,...
        final StringBuilder channelsAsString = new StringBuilder();
        // A null list throws NullPointerException here; an empty list writes an empty string over
        // the stored list.
        for (final Channel channel : channels) {
            if (channelsAsString.length() > 0) {
                channelsAsString.append(",");// sep
            }
            channelsAsString.append(channel.keyword);
            channelsAsString.append(":");
            // subscribed is a boolean, so it is stored as true or false, not as the 1 or 0 used in
            // the XML request.
            channelsAsString.append(channel.subscribed);
            channelsAsString.append(":");
            channelsAsString.append(channel.name);
            channelsAsString.append(":");
            channelsAsString.append(channel.description);
            channelsAsString.append(":");
            channelsAsString.append(channel.optinMode);
        }
        writeSetting(context, "com.welvelia.android.sea.chan.list", channelsAsString.toString());
    }

    /**
     * Once the key is removed, getToken returns null and the next inscription request is built
     * without a token attribute.
     */
    public static void clearToken(final Context context) {
        if (context != null) {
            try {
                PrefsHelper.removeKeys(context, new String[] { "com.welvelia.android.sea.ip.token" });
            } catch (final Exception e) {
                // ignore
            }
        }
    }

    public static String getAlertSettings(final Context context) {
        // Falls back to "7" when nothing is stored, and returns null when context is null.
        return readSetting(context, "com.welvelia.android.sea.alertsettings", "7");
    }

    public static void saveAlertSettings(final Context context, final String alertSettings) {
        writeSetting(context, "com.welvelia.android.sea.alertsettings", alertSettings);
    }

    /**
     * Unlike readSetting, goes through PrefsHelper's verified accessor and also turns any
     * exception into a null result.
     */
    private static String readString(final Context context, final String key) {
        String result = null;
        if (context != null && key != null) {
            try {
                result = PrefsHelper.getVerifiedValue(context, key);
            } catch (final Exception e) {
                // ignore
            }
        }
        return result;
    }

    /*
     * Section Alias
     */
    public static String getAlias(final Context context) {
        return readString(context, "com.welvelia.android.sea.alias");
    }

    /**
     * Written with the verified variant so that getAlias, which reads through getVerifiedValue,
     * can read it back; a null alias is ignored.
     */
    public static void saveAlias(final Context context, final String alias) {
        if (context != null && alias != null) {
            try {
                PrefsHelper.putVerifiedString(context, "com.welvelia.android.sea.alias", alias);
            } catch (final Exception e) {
                // ignore
            }
        }
    }

    /**
     * Has no null guard on context; the int from PrefsHelper is boxed and unboxed unchanged, so a
     * missing key yields whatever getInt returns for it.
     */
    public static int getNpsLaunchCount(final Context context) {
        return Integer.valueOf(PrefsHelper.getInt(context, "com.welvelia.android.sea.nb.launch.nps"));
    }

    /**
     * Stockage du time de session
     *
     * @return le timestamp de la session, ou en déclenche une nouvelle si nécessaire
     */
    public static String getSessionTimestamp(final Context context) {
        final String sessionTimeStamp = "com.welvelia.android.sea.timstamp.session";
        final String timeStampSession = PrefsHelper.getString(context, sessionTimeStamp, null);
        final String currentTimeStamp = SessionStore.currentTimestamp(context);
        // First call: nothing is stored yet, so the current timestamp becomes the session value
        // and is returned.
        if (timeStampSession == null) {
            // enregistrement du timestamp
            PrefsHelper.putString(context, sessionTimeStamp, currentTimeStamp);
            return currentTimeStamp;
        } else {
            // Nouvelle session si l'écart dépasse 3
            long timeStampInMillis;
            // Long.decode also accepts 0x hex and treats a leading 0 as octal. Any stored or
            // current value it cannot parse starts a new session through the catch below.
            try {
                timeStampInMillis = Long.decode(timeStampSession);
                // Worked example: stored 100, current 104 gives 103 < 104, so 104 is saved and
                // returned. With current 103 the test fails and 100 is returned.
                if (timeStampInMillis + 3 < Long.decode(currentTimeStamp)) {
                    PrefsHelper.putString(context, sessionTimeStamp, currentTimeStamp);
                    return currentTimeStamp;
                }
            } catch (final Exception e) {
                // valeur illisible : on la remplace par le timestamp courant
                PrefsHelper.putString(context, sessionTimeStamp, currentTimeStamp);
                return currentTimeStamp;
            }
            return timeStampSession;
        }
    }

    /**
     * Read with no default; a null result makes the inscription request leave out the userId
     * attribute.
     */
    public static String getUserId(final Context context) {
        return readSetting(context, "com.welvelia.android.sea.user_id", null);
    }
}
