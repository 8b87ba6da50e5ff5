package com.welvelia.android.theme.screen;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welvelia.android.appliscope.R;
import com.welvelia.android.nav.ViewProvider;

/**
 * Full-page blocking message with a Quit button. Callers set the message and the quit listener,
 * then build the page before handing it to the host.
 */
public class MessageScreen implements ViewProvider {

    private final Activity activity;
    private CharSequence message = null;
    private View.OnClickListener quitListener = null;
    private View view = null;

    public MessageScreen(Activity activity) {
        this.activity = activity;
    }

    public void setMessage(int resId) {
        this.message = activity.getText(resId);
    }

    public void setMessageText(String text) {
        this.message = text;
    }

    public void setOnQuitListener(View.OnClickListener listener) {
        this.quitListener = listener;
    }

    public void build() {
        view = activity.getLayoutInflater().inflate(R.layout.theme_message_screen, null);
        ((TextView) view.findViewById(R.id.theme_message_text)).setText(message);
        Button quit = (Button) view.findViewById(R.id.theme_message_quit);
        quit.setOnClickListener(quitListener);
    }

    @Override
    public View getView2() {
        return view;
    }
}
