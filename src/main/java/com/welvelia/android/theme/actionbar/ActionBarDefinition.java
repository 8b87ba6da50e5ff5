package com.welvelia.android.theme.actionbar;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvelia.android.module.Module;
import com.welvelia.android.nav.ViewProvider;
import com.welvelia.android.theme.screen.ThemeBuilder;

/**
 * The start-up loader page: the action bar items it defines, a message, and the two buttons of a
 * question. The page is built on first use and dropped by release.
 */
public abstract class ActionBarDefinition implements ViewProvider, ThemeBuilder {

    /** An action bar item of the page. */
    public static class ActionItem {
    }

    protected ActionItem primaryItem = null;
    protected ActionItem secondaryItem = null;
    protected ActionItem tertiaryItem = null;

    protected final Activity activity;
    private LinearLayout view = null;
    private TextView message;
    private Button negative;
    private Button positive;

    public ActionBarDefinition(final Activity activity) {
        this.activity = activity;
    }

    public abstract ActionItem[] getItems();

    @Override
    public View getView2() {
        if (view == null) {
            view = new LinearLayout(activity);
            view.setOrientation(LinearLayout.VERTICAL);
            message = new TextView(activity);
            negative = new Button(activity);
            positive = new Button(activity);
            view.addView(message);
            view.addView(negative);
            view.addView(positive);
            showButton(negative, 0, null);
            showButton(positive, 0, null);
        }
        return view;
    }

    @Override
    public void showFailure(final Module.ModuleType source, final int updateCause, final String text) {
        show(text, 0, null, 0, null);
    }

    @Override
    public void showDialog(final int messageId, final int button1TextId, final View.OnClickListener button1,
            final int button2TextId, final View.OnClickListener button2) {
        show(activity.getString(messageId), button1TextId, button1, button2TextId, button2);
    }

    @Override
    public void showTextDialog(final String text, final int button1TextId, final View.OnClickListener button1,
            final int button2TextId, final View.OnClickListener button2) {
        show(text, button1TextId, button1, button2TextId, button2);
    }

    public void hide() {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public void release() {
        view = null;
    }

    private void show(final String text, final int button1TextId, final View.OnClickListener button1,
            final int button2TextId, final View.OnClickListener button2) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getView2().setVisibility(View.VISIBLE);
                message.setText(text);
                showButton(negative, button1TextId, button1);
                showButton(positive, button2TextId, button2);
            }
        });
    }

    private static void showButton(final Button button, final int textId, final View.OnClickListener listener) {
        button.setVisibility(textId != 0 ? View.VISIBLE : View.GONE);
        if (textId != 0) {
            button.setText(textId);
        }
        button.setOnClickListener(listener);
    }
}
