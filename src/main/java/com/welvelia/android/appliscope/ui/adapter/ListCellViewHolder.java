package com.welvelia.android.appliscope.ui.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Classe ListCellViewHolder
 */
final class ListCellViewHolder {

    /** root view of the listview */
    RelativeLayout root;

    /** icone of the application_item */
    ImageView icon;

    /** title of the application_item */
    TextView title;

    /** short description of the article */
    TextView label;
	
}
