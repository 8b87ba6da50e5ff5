package com.welvelia.android.theme.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welvelia.android.appliscope.R;
import com.welvelia.android.nav.AppDialog;

/**
 * Themed dialog: title, message, a slot for custom content, an indeterminate progress and up to
 * two buttons. A button is shown only once a label is set; label 0 or null removes it. A click
 * calls the button's listener and leaves closing the dialog to it.
 */
public class ThemedDialog extends Dialog implements AppDialog {

    private final TextView title;
    private final TextView message;
    private final FrameLayout content;
    private final View progress;
    private final Button positive;
    private final Button negative;

    public ThemedDialog(Context context) {
        this(context, R.style.Theme_SFR_Dialog);
    }

    public ThemedDialog(Context context, int theme) {
        super(context, theme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.theme_dialog);
        title = (TextView) findViewById(R.id.theme_dialog_title);
        message = (TextView) findViewById(R.id.theme_dialog_message);
        content = (FrameLayout) findViewById(R.id.theme_dialog_content);
        progress = findViewById(R.id.theme_dialog_progress);
        positive = (Button) findViewById(R.id.theme_dialog_positive);
        negative = (Button) findViewById(R.id.theme_dialog_negative);
    }

    @Override
    public void setTitle(CharSequence text) {
        title.setText(text);
        title.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setTitle(int resId) {
        setTitle(resId == 0 ? null : getContext().getText(resId));
    }

    @Override
    public void setMessage(int resId) {
        setMessageText(resId == 0 ? null : getContext().getText(resId));
    }

    @Override
    public void setMessageText(CharSequence text) {
        message.setText(text);
        message.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setPositiveButton(int resId, View.OnClickListener listener) {
        setPositiveButton(resId == 0 ? null : getContext().getText(resId), listener);
    }

    @Override
    public void setNegativeButton(int resId, View.OnClickListener listener) {
        setNegativeButton(resId == 0 ? null : getContext().getText(resId), listener);
    }

    public void setPositiveButton(CharSequence label, View.OnClickListener listener) {
        bind(positive, label, listener);
    }

    public void setNegativeButton(CharSequence label, View.OnClickListener listener) {
        bind(negative, label, listener);
    }

    private static void bind(Button button, CharSequence label, View.OnClickListener listener) {
        button.setText(label);
        button.setOnClickListener(label == null ? null : listener);
        button.setVisibility(label == null ? View.GONE : View.VISIBLE);
    }

    /**
     * Puts the view in the content slot, in place of any earlier one.
     */
    public void setCustomView(View view) {
        content.removeAllViews();
        if (view != null) {
            content.addView(view);
        }
    }

    public void showProgress() {
        progress.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        progress.setVisibility(View.GONE);
    }

    /**
     * Dismisses the dialog; subclasses may keep it open.
     */
    public void hideDialog() {
        dismiss();
    }

    @Override
    public void reset() {
        setTitle(null);
        setMessageText(null);
        setPositiveButton(null, null);
        setNegativeButton(null, null);
        hideProgress();
    }

    /**
     * Cancelable, not closed by a touch outside, no progress.
     */
    public void applyDefaults() {
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        hideProgress();
    }
}
