package com.welvelia.android.nav;

import android.content.DialogInterface;
import android.view.View;

/**
 * Texts are passed as resource ids, except setMessageText, which takes the text directly.
 */
public interface AppDialog extends DialogInterface {

    public abstract void setPositiveButton(int resId,
            View.OnClickListener listener);
    
    public abstract void setNegativeButton(int resId,
            View.OnClickListener listener);
    
    public abstract void setMessage(int resId);
    
    public abstract void setTitle(int resId);

    public abstract void setMessageText(CharSequence message);

    public abstract void setCancelable(boolean flag);

    public void show();

    public void hide();

    /**
     * Clears title, message, buttons and progress, so a reused dialog shows nothing of before.
     */
    public void reset();

}
