package com.welvelia.android.appliscope.ui.adapter;

import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Classe SelectionChildViewHolder
 */
class SelectionChildViewHolder {

    /** textview éditorial */
    TextView editorial;

    /** scrollView des applications */
    HorizontalScrollView scrollView;

    /** conteneur de toutes les applications */
    LinearLayout appContainer;

    /** texte si aucune appli n'est présente */
    TextView emptyText;
}
