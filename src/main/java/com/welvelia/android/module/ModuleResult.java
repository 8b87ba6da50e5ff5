/*
 * Carries a module outcome as OK or ERROR, fixed at construction and never changed.
 */
package com.welvelia.android.module;

public final class ModuleResult {

    public enum ResultCode {
        OK, ERROR
    }

    private ResultCode code;

    public ModuleResult(ResultCode code) {
        this.code = code;
    }

    public final ResultCode getCode() {
        return code;
    }

}
