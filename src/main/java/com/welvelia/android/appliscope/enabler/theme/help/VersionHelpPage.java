/*
 * Inflates the version help layout and fills its text with a message built from the application's
 * label and versionName, read from PackageManager for this package. If the package lookup fails,
 * the message resource is shown without format arguments.
 */
package com.welvelia.android.appliscope.enabler.theme.help;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welvelia.android.appliscope.R;
import com.welvelia.android.nav.ViewProvider;
import com.welvelia.android.theme.ThemeResources;

public class VersionHelpPage implements ViewProvider {

    /** Classname for logging */
    private static final String TAG = VersionHelpPage.class.getSimpleName();

    private View view;
    private final TextView versionText;

    public VersionHelpPage(final Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.view = inflater.inflate(R.layout.theme_help_version, null);
        versionText = (TextView) this.view.findViewById(ThemeResources.Layouts.helpVersionText);

        Resources res = context.getResources();
        String desc;
        try {
            PackageManager pm = context.getPackageManager();
            // Flags 0 requests only basic package information, which includes versionName and
            // applicationInfo.
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            // labelRes is resolved as a string resource to give the app name, and versionName
            // fills the second format argument.
            desc = res.getString(R.string.theme_help_version_message, res.getString(info.applicationInfo.labelRes),
                    info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // Fallback when the package info is unavailable: the raw message string is used,
            // unformatted.
            desc = res.getString(R.string.theme_help_version_message);
        }
        versionText.setText(desc);
    }

    @Override
    public final View getView2() {
        return this.view;
    }

}
