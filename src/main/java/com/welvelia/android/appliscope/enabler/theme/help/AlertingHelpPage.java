/*
 * Builds a help page with one check box bound to the "alertingEnabled" preference. restoreState
 * copies the stored value (default true) into the box, and saveState writes the box back through
 * AlertingSettings. getView2 returns the view inflated once in the constructor.
 */
package com.welvelia.android.appliscope.enabler.theme.help;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.welvelia.android.appliscope.R;
import com.welvelia.android.identity.PrefsHelper;
import com.welvelia.android.manager.alerting.AlertingSettings;
import com.welvelia.android.nav.ViewProvider;

public final class AlertingHelpPage implements ViewProvider {
    private static final String TAG = "";

    private View view;

    private CheckBox checkBox;

    private Context context;

    public AlertingHelpPage(final Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.view = inflater.inflate(R.layout.appliscope_help_alerting, null);
        this.checkBox = (CheckBox) this.view.findViewById(R.id.pref_push_cb);
    }

    public final void restoreState() {
        this.checkBox.setChecked(PrefsHelper.getBoolean(context, "alertingEnabled", true));
    }

    public final void saveState() {
        // Compares against the stored value so setAlertingEnabled is called only when the user
        // actually changed the box.
        if (PrefsHelper.getBoolean(this.context, "alertingEnabled", true) != this.checkBox.isChecked()) {
            AlertingSettings.setAlertingEnabled(this.context, this.checkBox.isChecked());
        }
    }

    @Override
    public final View getView2() {
        return this.view;
    }

}
