/*
 * Inflates the home help layout and binds two switches to notification preferences: the popup
 * switch writes "PNP" directly, and the "all notifications" switch goes through AlertingSettings.
 * While popups are on, the all switch is disabled and forced on; turning popups off hands it back
 * to the user. Facebook and Twitter header texts follow the connection state passed in, and a
 * caller-supplied listener is attached to each link view in the layout.
 */
package com.welvelia.android.appliscope.enabler.theme.help;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.welvelia.android.appliscope.R;
import com.welvelia.android.identity.PrefsHelper;
import com.welvelia.android.manager.alerting.AlertingSettings;
import com.welvelia.android.nav.ViewProvider;
import com.welvelia.android.theme.widget.SFRSwitch;

public class HomeHelpPage implements ViewProvider {

    /** Classname for logging */
    private static final String TAG = HomeHelpPage.class.getSimpleName();

    private View view;

    private TextView facebookText;

    private TextView twitterText;

    private View.OnClickListener clickListener;

    private final SFRSwitch notificationPopupSwitch;

    private final SFRSwitch notificationAllSwitch;

    public HomeHelpPage(final Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.view = inflater.inflate(R.layout.appliscope_help_home, null);
        facebookText = (TextView) this.view.findViewById(R.id.layout_help_text_facebook);
        twitterText = (TextView) this.view.findViewById(R.id.layout_help_text_twitter);

        this.notificationPopupSwitch = (SFRSwitch) this.view.findViewById(R.id.appliscope_help_home_notification_popup);
        boolean pnpEnabled = PrefsHelper.getBoolean(context, "PNP", true);
        this.notificationPopupSwitch.setChecked(pnpEnabled);
        // The listener is attached after setChecked, so the initial value does not fire it;
        // notificationAllSwitch is assigned further down but is only read when the user toggles.
        this.notificationPopupSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                PrefsHelper.putBoolean(context, "PNP", isChecked);
                notificationAllSwitch.setEnabled(!isChecked);
                if (isChecked) {
                    // Forcing the all switch on fires its own listener if it was off, so alerting
                    // is enabled through AlertingSettings as well.
                    notificationAllSwitch.setChecked(true);
                }
            }
        });

        this.notificationAllSwitch = (SFRSwitch) this.view.findViewById(R.id.appliscope_help_home_notification_all);
        this.notificationAllSwitch.setChecked(PrefsHelper.getBoolean(context, "alertingEnabled", true));
        // Mirrors the listener rule at start: the all switch is editable only while popups are
        // off.
        this.notificationAllSwitch.setEnabled(!pnpEnabled);
        this.notificationAllSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                AlertingSettings.setAlertingEnabled(context, isChecked);
            }
        });
    }

    /**
     * Finds each view with id layout_help_link in turn, and only those whose tag is a String get
     * the listener. Because the ids are cleared, a second call finds no links and attaches
     * nothing.
     */
    public final void setLinkClickListener(final View.OnClickListener aListener) {
        this.clickListener = aListener;
        View v;
        do {
            v = this.view.findViewById(R.id.layout_help_link);
            if (v == null) {
                return;
            }
            // Change the id otherwise the filter of findViewById will still
            // find the same view
            v.setId(View.NO_ID);
            if (v.getTag() instanceof String) {
                v.setOnClickListener(clickListener);
            }
        } while (true);

    }

    public final void setFacebookConnected(final boolean aConnected) {
        // Picks the connected or disconnected Facebook header string.
        if (aConnected) {
            facebookText.setText(R.string.help_facebook_header_connected);
        } else {
            facebookText.setText(R.string.help_facebook_header_disconnected);
        }
    }

    public final void setTwitterConnected(final boolean aConnected) {
        // Same choice as for Facebook, using the Twitter header strings.
        if (aConnected) {
            twitterText.setText(R.string.help_twitter_header_connected);
        } else {
            twitterText.setText(R.string.help_twitter_header_disconnected);
        }
    }

    @Override
    public final View getView2() {
        return this.view;
    }

}
