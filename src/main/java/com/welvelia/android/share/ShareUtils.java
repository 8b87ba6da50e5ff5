/*
 * Opens the system chooser to send a subject and body to any app that accepts an ACTION_SEND
 * intent, and reports whether an activity could be started.
 */
package com.welvelia.android.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.Html;

import com.welvelia.android.appliscope.R;

public class ShareUtils {
	
    private static final String TAG = ShareUtils.class.getSimpleName();
    
	public static boolean shareByMail(Activity from, String subject, String bodyHtml) {
		return shareWithType(from, subject, bodyHtml, "text/html");
	}

	/**
	 * Returns true only once startActivity has run without ActivityNotFoundException; any other
	 * exception is not caught and reaches the caller.
	 */
	private static boolean shareWithType(Activity from, String subject, String body, final String bodyType) {
    	boolean result = false;
        try {
        	Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        	emailIntent.setType(bodyType);
        	emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        	// For text/html the body is parsed by Html.fromHtml, so EXTRA_TEXT carries styled text
        	// rather than raw markup.
        	if("text/html".equals(bodyType)) {
	        	emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
        	} else {
	        	emailIntent.putExtra(Intent.EXTRA_TEXT, body);
        	}
            from.startActivity(Intent.createChooser(emailIntent, from.getText(R.string.sharing_mail_chooser_title)));
        	result = true;
        } catch (ActivityNotFoundException e) {
            
        }
        return result;
    }

}
