/*
 * Counts app launches and flags when the count hits one of two configured limits. initialize must
 * run before performAction, because it loads both limits from preferences and they stay 0 until
 * then. performAction then bumps and stores the counter and may set a flag, which hasReachedNps
 * and getNpsType report.
 */
package com.welvelia.android.appmanager.modules;

import android.content.Context;

import com.welvelia.android.module.Module;
import com.welvelia.android.module.ModuleEventListener;
import com.welvelia.android.module.ModuleException;
import com.welvelia.android.sea.prefs.SeaEnums;
import com.welvelia.android.sea.prefs.SeaPreferences;
import com.welvelia.android.identity.PrefsHelper;

public final class NpsModule extends Module {

    private boolean reachedNpsX;
    private boolean reachedNpsY;
    private int npsXLimit = 0;
    private int npsYLimit = 0;
    
    @Override
    public final boolean checkPreconditions() throws ModuleException {
        return true;
    }

    @Override
    public final void initialize() {
        final Context context = getAppContext().getContext();

        // Both limits come from preferences under the x and y keys.
        final int[] limits = new int[] {PrefsHelper.getInt(context, "com.welvelia.android.applicationmanager.nps.x"),
                PrefsHelper.getInt(context, "com.welvelia.android.applicationmanager.nps.y")};
        
        npsXLimit = limits[0];
        npsYLimit = limits[1];
    }

    @Override
    public final void performAction() {
        
        // Get the current launch counter, increment it and compare it with the two limits.
        final Context context = getAppContext().getContext();
        
        // One more than the stored count, e.g. a stored 2 gives 3, which is written back below.
        final Integer counter = SeaPreferences.getNpsLaunchCount(context) + 1;

        PrefsHelper.putInt(context, "com.welvelia.android.sea.nb.launch.nps", counter.intValue());

        // With limits 3 and 10, a counter of 3 sets only the X flag. If both limits are equal,
        // only X is set. Neither flag is ever cleared.
        if (counter == npsXLimit) {
            reachedNpsX = true;

            
        } else if (counter == npsYLimit) {
            reachedNpsY = true;
            
            
        }
    }

    public final boolean hasReachedNps() {
        return reachedNpsX || reachedNpsY;
    }

    public final SeaEnums.NpsPosition getNpsType() {

        // X wins when both flags are set, and null means no limit was hit.
        if (reachedNpsX) {
            return SeaEnums.NpsPosition.NPS_X;
        } else if (reachedNpsY) {
            return SeaEnums.NpsPosition.NPS_Y;
        }
        
        return null;
    }

    public NpsModule(final String name, final ModuleEventListener listener) {
        super(ModuleType.APP_MANAGER_COMPATIBILITY_AND_VERSION_MODULE, 1, name, listener);
    }
}
