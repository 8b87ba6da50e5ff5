/*
 * Checks for a Google account only on API level five or higher. Below that threshold both the
 * factory and the query throw a checked Exception instead of touching AccountManagerWrapper.
 */
package com.welvelia.android.compat.accounts;

import android.content.Context;

import com.welvelia.android.compat.CompatFlags;
import com.welvelia.android.compat.CompatLevels;

public class AccountChecker {
	
    /**
     * Computed once when the class is initialised; later changes in CompatFlags are not seen.
     */
    public static final int apiLevel = CompatFlags.getApiLevel();
    public static final boolean supportsAccountApi = apiLevel >= CompatLevels.levelFive;

    private AccountManagerWrapper accountManager;

    private AccountChecker(AccountManagerWrapper accountManager) {
        this.accountManager = accountManager;
    }

    /**
     * Example: apiLevel 4 fails 4 >= 5 and throws; apiLevel 5 passes and wraps the AccountManager
     * for this context.
     */
    public static AccountChecker create(Context context) throws Exception {
        if (!supportsAccountApi) {
            throw new Exception("Unchecked - Api level inferior to 5");
        }
        return new AccountChecker(AccountManagerWrapper.from(context));
    }

    public boolean hasGoogleAccount() throws Exception {
        if (!supportsAccountApi) {
            throw new Exception("Unchecked - Api level inferior to 5");
        }
        return accountManager.hasGoogleAccount();
    }

}
