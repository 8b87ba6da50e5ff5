package com.welvelia.android.theme.widget;

import android.content.Context;

import com.welvelia.android.appliscope.R;

/**
 * Cancelable "loading" dialog with an indeterminate progress and no buttons.
 */
public class LoadingDialog extends ThemedDialog {

    public LoadingDialog(Context context) {
        super(context);
        setTitle(null);
        setMessage(R.string.theme_loading);
        showProgress();
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }
}
