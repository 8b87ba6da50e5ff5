package com.welvelia.android.theme.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welvelia.android.appliscope.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MessageDialogTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> answers = new ArrayList<String>();

    @Test
    public void eachButtonAnswersTheWaitingCallerWithItsOwnListener() {
        final MessageDialog dialog = new MessageDialog(activity);
        dialog.applyDefaults();
        dialog.setTitle(R.string.theme_nps_title);
        dialog.setMessageText("Leave the page?");
        dialog.setPositiveButton(R.string.theme_btn_ok, new View.OnClickListener() {
            public void onClick(View v) {
                answers.add("ok");
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(R.string.theme_btn_cancel, new View.OnClickListener() {
            public void onClick(View v) {
                answers.add("cancel");
            }
        });
        dialog.show();

        Button positive = (Button) dialog.findViewById(R.id.theme_dialog_positive);
        Button negative = (Button) dialog.findViewById(R.id.theme_dialog_negative);
        assertEquals("Leave the page?", ((TextView) dialog.findViewById(R.id.theme_dialog_message)).getText().toString());
        assertEquals("Cancel", negative.getText().toString());
        negative.performClick();
        assertEquals(List.of("cancel"), answers);
        assertTrue(dialog.isShowing());

        positive.performClick();
        assertEquals(List.of("cancel", "ok"), answers);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aClearedOrZeroLabelButtonIsGoneAndAnswersNothing() {
        MessageDialog dialog = new MessageDialog(activity);
        dialog.setNegativeButton(R.string.theme_btn_close, new View.OnClickListener() {
            public void onClick(View v) {
                answers.add("close");
            }
        });
        dialog.setNegativeButton((CharSequence) null, null);
        dialog.setPositiveButton(0, null);
        dialog.show();

        Button negative = (Button) dialog.findViewById(R.id.theme_dialog_negative);
        assertEquals(View.GONE, negative.getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.theme_dialog_positive).getVisibility());
        negative.performClick();
        assertTrue(answers.isEmpty());
    }
}
