/*
 * Error that Module.execute catches from checkPreconditions, moving the module to ERROR_STATE.
 */
package com.welvelia.android.module;

import com.welvelia.android.manager.error.ErrorCodeException;

public final class ModuleException extends ErrorCodeException {

    public ModuleException(String errorMessage) {
        super(errorMessage);
    }

}
