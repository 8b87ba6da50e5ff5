/*
 * Inflates the recommend screen and gives access to its three share buttons, for Twitter, Facebook
 * and email, so callers can attach click listeners; getView2 returns the inflated root.
 */
package com.welvelia.android.appliscope.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.welvelia.android.appliscope.R;
import com.welvelia.android.nav.ViewProvider;

/**
 * This class represents the recommend view.
 * 
 */
public class RecommendView implements ViewProvider {
    @SuppressWarnings("unused")
    private static final String TAG = RecommendView.class.getSimpleName();
    private View view;
    private final Button emailButton;
    private final Button facebookButton;
    private final Button twitterButton;

    public RecommendView(final Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; each button is looked up once and kept in a final field.
        this.view = inflater.inflate(R.layout.recommend, null);
        this.twitterButton = (Button) view.findViewById(R.id.btn_recommend_with_twitter);
        this.facebookButton = (Button) view.findViewById(R.id.btn_recommend_with_facebook);
        this.emailButton = (Button) view.findViewById(R.id.btn_recommend_by_email);
    }

    /**
     * Each setter replaces the button's single click listener, and passing null removes it. No
     * button has a listener until these are called.
     */
    public final void setTwitterClickListener(View.OnClickListener listener) {
        this.twitterButton.setOnClickListener(listener);
    }

    public final void setFacebookClickListener(View.OnClickListener listener) {
        this.facebookButton.setOnClickListener(listener);
    }

    public final void setEmailClickListener(View.OnClickListener listener) {
        this.emailButton.setOnClickListener(listener);
    }

    @Override
    public final View getView2() {
        return view;
    }

}
