/*
 * Inflates the empty_view layout once in the constructor and returns that same root from getView2
 * on every call, so the class serves as a ViewProvider with no data to bind.
 */
package com.welvelia.android.theme.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.welvelia.android.nav.ViewProvider;
import com.welvelia.android.theme.ThemeResources.Arrays2;

/**
 * 
 * Empty view
 *
 */
public final class EmptyView implements ViewProvider {
    /** Internal use  : empty */
    protected static final String EMPTY = "";
    /** Root view */
    private View view;
    
    
    /**
     * Instance constructor
     * 
     * @param ctx Android ctx
     */
    public EmptyView(final Context ctx) {
        
        final LayoutInflater layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        // Inflating with a null parent returns the layout's own root without attaching it
        // anywhere, so whoever calls getView2 must add it to a container.
        this.view = layoutInflater.inflate(Arrays2.empty_view, null);      
    }

    @Override
    public final View getView2() {
        return this.view;
    }

}
