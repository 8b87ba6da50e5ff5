package com.welvelia.android.theme.widget;

import android.content.Context;
import android.view.View;

import com.welvelia.android.appliscope.R;

/**
 * Invitation to give feedback: the submit button calls the submit listener, the other button
 * closes the dialog.
 */
public class FeedbackDialog extends ThemedDialog {

    public FeedbackDialog(Context context) {
        super(context);
        setTitle(R.string.theme_feedback_title);
        setMessage(R.string.theme_feedback_message);
        setCancelable(true);
        setNegativeButton(R.string.theme_btn_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setPositiveButton(R.string.theme_feedback_submit, null);
    }

    /**
     * A null listener leaves the submit button doing nothing.
     */
    public void setOnSubmitListener(View.OnClickListener listener) {
        setPositiveButton(R.string.theme_feedback_submit, listener);
    }

    /**
     * Closes the dialog once the feedback page has been opened.
     */
    public void submit() {
        dismiss();
    }
}
