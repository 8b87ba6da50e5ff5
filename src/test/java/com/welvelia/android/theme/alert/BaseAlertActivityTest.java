package com.welvelia.android.theme.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.welvelia.android.theme.widget.MessageDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BaseAlertActivityTest {

    public static class Alert extends BaseAlertActivity {
        String shownId;

        @Override
        protected void createDialog(String id, Bundle extras) {
            shownId = id;
            MessageDialog message = new MessageDialog(this);
            message.setMessageText(extras.getString("app_message"));
            dialog = message;
        }
    }

    private static Intent alert(long endTime) {
        Bundle extras = new Bundle();
        extras.putString("app_message", "New version");
        return new Intent("com.welvelia.android.applicationmanager.ALERT_DIALOG")
                .putExtra("com.welvelia.android.applicationmanager.alert.id", "42")
                .putExtra("com.welvelia.android.applicationmanager.alert.extras", extras)
                .putExtra("com.welvelia.android.applicationmanager.alert.end_time", endTime);
    }

    @Test
    public void aLiveAlertShowsItsDialogAndClosingItEndsTheActivity() {
        Alert activity = Robolectric.buildActivity(Alert.class, alert(System.currentTimeMillis() + 60000)).setup().get();

        assertEquals("42", activity.shownId);
        assertTrue(activity.dialog.isShowing());
        activity.closeDialog();
        assertFalse(activity.dialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anExpiredAlertShowsNothing() {
        Alert activity = Robolectric.buildActivity(Alert.class, alert(System.currentTimeMillis() - 1000)).create().get();

        assertNull(activity.shownId);
        assertTrue(activity.isFinishing());
    }
}
