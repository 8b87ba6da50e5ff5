package com.welvelia.android.theme.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * Text toast whose factories return the Toaster itself.
 */
public class Toaster extends Toast {

    public Toaster(Context context) {
        super(context);
    }

    public static Toaster makeText(Context context, CharSequence text, int duration) {
        Toaster toaster = new Toaster(context);
        toaster.setText(text);
        toaster.setDuration(duration);
        return toaster;
    }

    public static Toaster makeText(Context context, int resId, int duration) {
        return makeText(context, context.getResources().getText(resId), duration);
    }
}
