package com.welvelia.android.appliscope.ui.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Classe SelectionGroupViewHolder
 */
final class SelectionGroupViewHolder {
	
	/** Image de la selection */
    ImageView banner;

    /** le titre de la selection */
    TextView title;
    
    /** texte de développement */
    TextView expandText;
}
