/*
 * Dialog cancel listener that closes the activity passed to its constructor by calling
 * finishFromChild on it, with that activity given as its own child.
 */
package com.welvelia.android.appliscope;

import android.content.DialogInterface;

final class CloseOnCancelListener implements DialogInterface.OnCancelListener {
    final SFRAppliScope scope;

    CloseOnCancelListener(SFRAppliScope aScope) {
        scope = aScope;
    }

    @Override
    public final void onCancel(final DialogInterface aDialog) {
        scope.finishFromChild(scope);
    }
}
