/*
 * Shows and removes a full-screen splash inside the activity's layout and remembers whether the
 * splash image was set. showSplash decodes the splash drawable into the splash ImageView and makes
 * its container visible. hideSplash detaches that container from its parent. isSplashShown reports
 * the flag left by the last showSplash.
 */
package com.welvelia.android.theme.history;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welvelia.android.appliscope.R;
import com.welvelia.android.theme.ThemeResources;

public final class SplashScreen {
    private static final String placeholder = "";
    private static boolean splashShown = false;

    public static void showSplash(Activity activity) {
        // The flag is reset first, so it ends true only when the image was actually set during
        // this call.
        splashShown = false;

        try {

            View splash = activity.findViewById(ThemeResources.Layouts.splashImage);

            if (splash instanceof ImageView) {

                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes the drawable at its stored pixel size, without density scaling.
                options.inScaled = false;

                Bitmap mpic = BitmapFactory.decodeResource(activity.getResources(), R.drawable.splash_appliscope, options);
                ((ImageView) splash).setImageBitmap(mpic);

                splashShown = true;
            }

            View splashContainer = activity.findViewById(ThemeResources.Layouts.splashContainer);

            if (splashContainer != null) {
                splashContainer.setVisibility(View.VISIBLE);
            }

        } catch (OutOfMemoryError ex) {
            // If decoding runs out of memory, the container is never made visible, because that
            // step comes after the decode.
            splashShown = false;
        }

    }

    public static boolean isSplashShown() {
        return splashShown;
    }

    /**
     * Removes the container from the hierarchy rather than hiding it, so a later showSplash finds
     * no container to make visible. It does not reset splashShown.
     */
    public static void hideSplash(final Activity activity) {
        View splashContainer = activity.findViewById(ThemeResources.Layouts.splashContainer);

        if (splashContainer != null) {
            ViewGroup splashParent = (ViewGroup) splashContainer.getParent();
            if (splashParent != null) {
                splashParent.removeView(splashContainer);
            }
        }
    }

}
