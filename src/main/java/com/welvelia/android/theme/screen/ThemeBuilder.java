package com.welvelia.android.theme.screen;

import android.view.View;

import com.welvelia.android.module.Module;

/**
 * The host's start-up page: shows a module's failure or progress, and two-button questions
 * (button1 negative, button2 positive, not cancelable).
 */
public interface ThemeBuilder {

    void showFailure(Module.ModuleType source, int updateCause, String message);

    void showDialog(int messageId, int button1TextId, View.OnClickListener button1, int button2TextId,
            View.OnClickListener button2);

    void showTextDialog(String message, int button1TextId, View.OnClickListener button1, int button2TextId,
            View.OnClickListener button2);
}
