package com.welvelia.android.theme.widget;

import android.content.Context;

/**
 * A titled message with up to two buttons, handed out as the app's AppDialog.
 */
public class MessageDialog extends ThemedDialog {

    public MessageDialog(Context context) {
        super(context);
    }
}
