/*
 * Default TwitterListener that turns outcomes into messages for the user. Error codes become a
 * message dialog through TwitterLoginDialog.showMessage, and result action codes become short
 * toasts. onDone does nothing.
 */
package com.welvelia.android.twitter.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.welvelia.android.nav.error.AppException;
import com.welvelia.android.social.ResourceIds;
import com.welvelia.android.twitter.TwitterHelper.TwitterListener;
import com.welvelia.android.theme.widget.Toaster;

public class DefaultTwitterListener implements TwitterListener {

    public static final String EMPTY = "";
    
	protected Activity activity;
	
	public DefaultTwitterListener(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onDone() {
	}

	@Override
	public void onError(AppException e) {
		// The codes match those thrown by TwitterHelper: -1 is a network failure, -203 an invalid
		// login, -205 a server failure and -199 a duplicate status. Any other code, including -3
		// and -106, shows the generic Twitter error.
		switch (e.getErrorCode()) {
			case -1:
				TwitterLoginDialog.showMessage(activity, ResourceIds.Strings.stringExceptionNoConnection);
			break;
			case -203:
				TwitterLoginDialog.showMessage(activity, ResourceIds.Strings.stringInvalidLogin);
			break;
			case -205:
				TwitterLoginDialog.showMessage(activity, ResourceIds.Strings.stringPostFailedDetailed);
			break;
			case -199:
				TwitterLoginDialog.showMessage(activity, ResourceIds.Strings.stringDuplicateTwitter);
			break;
			default:
				TwitterLoginDialog.showMessage(activity, ResourceIds.Strings.stringDefaultTwitterError);
		}
	}

	@Override
	public void onResult(Bundle data) {
        // TwitterLoginDialog sets action 3 for a posted status, 4 for a login and 5 for a logout.
        // Action 6, sent when a login starts, and a missing key, read as 0, show nothing.
        int action = data.getInt("twitter.dialog.action");
        switch (action) {
            case 3:
                Toaster.makeText(activity, activity.getString(ResourceIds.Strings.postedMessage), Toast.LENGTH_SHORT).show();
            break;
            case 4:
                Toaster.makeText(activity, activity.getString(ResourceIds.Strings.successMessage), Toast.LENGTH_SHORT).show();
            break;
            case 5:
                Toaster.makeText(activity, activity.getString(ResourceIds.Strings.disconnectedMessage), Toast.LENGTH_SHORT).show();
            break;
        }
	}

}
