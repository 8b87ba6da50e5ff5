package com.welvelia.android.appliscope.ui.adapter;

import android.widget.TextView;

/**
 * Classe RssArticleViewHolder
 */
final class RssArticleViewHolder {

    /** Titre de l'article */
    TextView title;

    /** Date de l'article */
    TextView date;

    /** Description de l'article */
    TextView shortDesc;

}
