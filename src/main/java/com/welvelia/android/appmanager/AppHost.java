package com.welvelia.android.appmanager;

import com.welvelia.android.nav.AppDialog;

/**
 * The activity that hosts the start-up run: AppManagerModule drives its progress, dialogs and
 * the hand-over to the main page through these calls.
 */
public interface AppHost {

    /**
     * An action run on the UI thread once the splash has been shown.
     */
    interface DelayedAction {
        void execute();
    }

    void runAfterDelay(DelayedAction action);

    /**
     * Runs the next wizard step, or opens the main page once the wizard allows it.
     */
    void onWizardStep(boolean delayed);

    void releaseScreenOn();

    void updateProgress(boolean mode);

    void showLoadingDialog();

    void hideLoadingDialog();

    void closeLoadingAndFinish();

    void showFeedbackDialog();

    void showNpsDialog();

    void openWizard();

    AppDialog createLoader();

    AppManagerHost getSession();
}
