package com.welvelia.android.appliscope.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

/**
 * Classe ArticleViewHolder
 */
final class ArticleViewHolder {

    /** Icone de l'article */
    ImageView image;

    /** Titre de l'article */
    TextView title;

    /**
     * Paid apps show it. It hides the deal corner.
     */
    ImageView sponsorIcon;
    
    ImageView dealIcon;

    /** Liste des catégories */
    TextView category;

    /** description de l'article */
    TextView shortDesc;

    /** Note de l'article */
    RatingBar rating;
    
    /**
     * Divider hidden on the last row.
     */
    View separator;
	
}
