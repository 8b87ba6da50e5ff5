package com.welvelia.android.theme.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Text toast that can be made and shown from any thread, a start-up module's included: the toast
 * itself is made once, on the main looper, and shown there with the latest text.
 */
public class Toaster {

    private final Context context;
    private final int duration;
    private CharSequence text;
    private Toast toast;
    private Integer gravity;
    private int xOffset;
    private int yOffset;

    private Toaster(Context context, CharSequence text, int duration) {
        this.context = context;
        this.text = text;
        this.duration = duration;
    }

    public static Toaster makeText(Context context, CharSequence text, int duration) {
        return new Toaster(context, text, duration);
    }

    public static Toaster makeText(Context context, int resId, int duration) {
        return makeText(context, context.getResources().getText(resId), duration);
    }

    public void setGravity(int gravity, int xOffset, int yOffset) {
        this.gravity = gravity;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
    }

    public void setText(CharSequence text) {
        this.text = text;
    }

    public void show() {
        final CharSequence shown = text;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (toast == null) {
                toast = Toast.makeText(context, shown, duration);
            }
            toast.setText(shown);
            if (gravity != null) {
                toast.setGravity(gravity, xOffset, yOffset);
            }
            toast.show();
        });
    }
}
