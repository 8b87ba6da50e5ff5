package com.welvelia.android.theme.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.welvelia.android.nav.ViewProvider;
import com.welvelia.android.theme.ThemeResources.Arrays2;
import com.welvelia.android.theme.ThemeResources.Layouts;

/**
 * 
 * Optional configuration item view
 *
 */
public final class OptionRowView implements ViewProvider {
    /** Internal use  : empty */
    protected static final String EMPTY = "";
    /** Root view */
    private View root;
    /** Row container */
    private final View container;
    /** Row title */
    private final TextView titleView;
    /** Row checkbox (enabled state) */
    private final CheckBox checkBox;
    /** Row subtitle */
    private final TextView subtitleView;
    /** Row detail */
    private final TextView detailView;
    
    
    /**
     * Instance constructor
     * 
     * @param ctx Android context
     */
    public OptionRowView(final Context ctx) {
        
        final LayoutInflater layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        this.root = layoutInflater.inflate(Arrays2.option_row, null);
        
        this.container = root.findViewById(Layouts.option_row_container);
        this.titleView = (TextView) root.findViewById(Layouts.option_row_title);
        this.checkBox = (CheckBox) root.findViewById(Layouts.option_row_checkbox);
        this.subtitleView = (TextView) root.findViewById(Layouts.option_row_subtitle);
        this.detailView = (TextView) root.findViewById(Layouts.option_row_detail);
    }
    
    /**
     * Set row title
     * 
     * @param res string resource
     */
    public final void setTitleResource(final int res) {
        if (res != 0) {
            this.titleView.setText(res);
            this.titleView.setVisibility(View.VISIBLE);
        } else {
            this.titleView.setVisibility(View.GONE);
        }
    }
    
    /**
     * Attach row click listener
     * 
     * @param listener click listener
     */
    public final void setRowClickListener(final View.OnClickListener listener) {
        this.container.setOnClickListener(listener);
    }    
  
    /**
     * Is row check box unchecked
     * 
     * @return true if the check box exists and is unchecked
     */
    public final boolean isUnchecked() {
        return this.checkBox != null && !this.checkBox.isChecked();        
    }
    
    @Override
    public final View getView2() {
        return this.root;
    }

}
