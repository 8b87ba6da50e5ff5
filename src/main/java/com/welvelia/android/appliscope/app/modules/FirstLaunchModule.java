/*
 * Shows a long, centered toast on the app's first launch, but only when the stored alertingEnabled
 * preference is true or has never been set.
 */
package com.welvelia.android.appliscope.app.modules;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.welvelia.android.appliscope.R;
import com.welvelia.android.module.Module;
import com.welvelia.android.module.ModuleException;
import com.welvelia.android.theme.widget.Toaster;
import com.welvelia.android.identity.PrefsHelper;

/**
 * Module au premier lancement de l'application.
 */
public final class FirstLaunchModule extends Module {

    private static final String emptyString = "";

    /**
     * Contexte.
     */
    private Context context = null;

    /**
     * Constructeur.
     * @param context Contexte.
     * @param name    Nom du module.
     */
    public FirstLaunchModule(final Context context, final String name) {
        super(ModuleType.APPLICATION_MODULE, 1, name, null);

        this.context = context;
    }

    @Override
    public boolean checkPreconditions() throws ModuleException {
        // The preference read defaults to true, so a device that never stored the flag still gets
        // the toast on first launch. Any launch that is not the first returns false.
        return (getAppContext().isFirstLaunch() && PrefsHelper.getBoolean(context,
                                                              "alertingEnabled",
                                                              true));
    }

    /**
     * Nothing is prepared here; the module's only work is the toast in performAction.
     */
    @Override
    public void initialize() {
    }

    @Override
    public void performAction() {
        final Toaster toast = Toaster.makeText(context, R.string.module_first_launch_toast, Toast.LENGTH_LONG);
        // CENTER gravity with zero x and y offsets places the toast in the middle of the screen.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
