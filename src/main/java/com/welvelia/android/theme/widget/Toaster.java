package com.welvelia.android.theme.widget;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

/**
 * Text toast whose factories return the Toaster itself. It runs on the main looper, so it can be
 * made and shown from any thread, a start-up module's included.
 */
public class Toaster extends Toast {

    public Toaster(Context context) {
        super(context, Looper.getMainLooper());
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
