/*
 * Opens a system chooser that shares text through an ACTION_SEND intent and reports whether any
 * activity was found to handle it.
 */
package com.welvelia.android.util2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.Html;

public final class ShareUtils {

    public static boolean shareText(Activity activity, String subject, String body, String mimeType, int titleTextResId, int chooserTileResId) {
        boolean activityFound = true;
        try {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType(mimeType);
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            if ("text/html".equals(mimeType)) {
                // For text/html the body goes through Html.fromHtml, so the extra holds styled
                // text rather than raw markup.
                sharingIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
            }
            else {
                sharingIntent.putExtra(Intent.EXTRA_TEXT, body);
            }
            // A resource id of 0 means no title, so EXTRA_TITLE is left unset.
            if (titleTextResId != 0) {
                sharingIntent.putExtra(Intent.EXTRA_TITLE, activity.getString(titleTextResId));
            }
            activity.startActivity(Intent.createChooser(sharingIntent, activity.getText(chooserTileResId)));
        }
        catch (ActivityNotFoundException e) {
            // Only ActivityNotFoundException becomes false, and any other exception reaches the
            // caller.
            activityFound = false;
        }
        return activityFound;
    }
}
