package com.welvelia.android.theme.alert;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Shows the dialog of an alert started with the ALERT_DIALOG action: subclasses build it in
 * createDialog from the alert id and extras. An alert past its end time is not shown. The
 * activity finishes when the dialog goes away.
 */
public abstract class BaseAlertActivity extends Activity {

    private static final String EXTRA_ID = "com.welvelia.android.applicationmanager.alert.id";
    private static final String EXTRA_EXTRAS = "com.welvelia.android.applicationmanager.alert.extras";
    private static final String EXTRA_END_TIME = "com.welvelia.android.applicationmanager.alert.end_time";

    protected Dialog dialog = null;

    protected abstract void createDialog(String id, Bundle extras);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long endTime = getIntent().getLongExtra(EXTRA_END_TIME, 0);
        Bundle extras = getIntent().getBundleExtra(EXTRA_EXTRAS);
        if ((endTime > 0 && endTime < System.currentTimeMillis()) || extras == null) {
            finish();
            return;
        }
        createDialog(getIntent().getStringExtra(EXTRA_ID), extras);
        if (dialog == null) {
            finish();
            return;
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                finish();
            }
        });
        dialog.show();
    }

    protected void closeDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }
}
