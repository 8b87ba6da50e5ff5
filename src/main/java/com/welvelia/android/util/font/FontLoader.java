/*
 * Loads font files from the app assets on first use and keeps one Typeface per style in a static
 * array, so later calls reuse it. The style value is used directly as the array index, matching
 * the Typeface style values 0 to 3.
 */
package com.welvelia.android.util.font;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.widget.TextView;

public final class FontLoader {
    static final String[] fontPaths = { "fonts/sfr_regu.TTF", "fonts/sfr_bold.TTF", "fonts/sfr_ital.TTF", "fonts/sfr_boli.TTF" };
    static final Typeface[] fontCache = new Typeface[fontPaths.length];

    public static Typeface getTypeface(Context context, int style) {
        // A style outside 0 to 3 throws ArrayIndexOutOfBoundsException here.
        Typeface typeface = fontCache[style];
        if (typeface == null) {
            String fontPath = fontPaths[style];
            AssetManager assets = context.getAssets();
            typeface = Typeface.createFromAsset(assets, fontPath);
            fontCache[style] = typeface;
        }
        return typeface;
    }

    public static void applyFont(TextView textView) {
        Typeface typeface = textView.getTypeface();
        int style = typeface == null ? 0 : typeface.getStyle();
        typeface = getTypeface(textView.getContext(), style);
        // Style 0 is passed so no synthetic bold or italic is added on top of the font already
        // chosen for the style.
        textView.setTypeface(typeface, 0);
    }

}
