package com.welvelia.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.welvelia.android.theme.history.ThemeFonts;

/**
 * TextView in the theme's font: the face given by its font attribute, else the regular face of
 * its style.
 */
public class SFRTextView extends TextView {

    public SFRTextView(Context context) {
        super(context);
        ThemeFonts.applyDefaultFont(this);
    }

    public SFRTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ThemeFonts.FontFace face = ThemeFonts.fontFromAttributes(context, attrs);
        if (face != null) {
            ThemeFonts.applyFontFace(this, face, getTypeface() != null ? getTypeface().getStyle() : 0);
        } else {
            ThemeFonts.applyDefaultFont(this);
        }
    }
}
