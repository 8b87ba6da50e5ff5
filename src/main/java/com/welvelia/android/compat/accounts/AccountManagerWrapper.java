/*
 * Wraps the AccountManager for a context and answers whether the device holds any account of type
 * "com.google".
 */
package com.welvelia.android.compat.accounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public class AccountManagerWrapper {

    private final AccountManager manager;

    private AccountManagerWrapper(AccountManager manager) {
        this.manager = manager;
    }

    public static AccountManagerWrapper from(Context context) {
        return new AccountManagerWrapper(AccountManager.get(context));
    }

    public boolean hasGoogleAccount() {
        final Account[] googleAccounts = manager.getAccountsByType("com.google");
        // An empty account array gives false; one or more matching accounts give true.
        return googleAccounts.length > 0;
    }

}
