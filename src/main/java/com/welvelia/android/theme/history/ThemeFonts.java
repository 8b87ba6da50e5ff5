package com.welvelia.android.theme.history;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.welvelia.android.theme.ThemeResources;

/**
 * Loads the theme font files from assets and applies them to TextViews, faking any bold or italic
 * the chosen file lacks.
 */
public final class ThemeFonts {

    public static final class FontFace {

        public static final FontFace normal = new FontFace("fonts/theme_regular_normal.TTF", Typeface.NORMAL);
        public static final FontFace bold = new FontFace("fonts/theme_regular_bold.TTF", Typeface.BOLD);
        public static final FontFace italic = new FontFace("fonts/theme_regular_italic.TTF", Typeface.ITALIC);
        public static final FontFace boldItalic = new FontFace("fonts/theme_regular_bolditalic.TTF", Typeface.BOLD_ITALIC);

        /**
         * Styles 4 and 5 lie outside the Typeface style constants, so getFontForStyle never picks
         * these faces. They are reached only through fontFromAttributes.
         */
        public static final FontFace light = new FontFace("fonts/theme_light_normal.TTF", 4);
        public static final FontFace black = new FontFace("fonts/theme_black_normal.TTF", 5);

        public final int styleId;
        public final String assetPath;

        /**
         * Filled lazily by loadTypeface. Once set, the same Typeface is returned for this face.
         */
        public Typeface cachedTypeface = null;

        private FontFace(String assetPath, int styleId) {
            this.styleId = styleId;
            this.assetPath = assetPath;
        }

    }

    private static final String emptyValue = "";

    /**
     * When set and returning a non-null face, this provider overrides the attribute-driven choice
     * in fontFromAttributes.
     */
    public static FontFaceProvider fontProvider = null;

    /**
     * Define the interface for implementing a provider of a font face.
     */
    public interface FontFaceProvider {

        /**
         * Get the font face. Return null if your application does not provide
         * a font face.
         *
         * @return font face
         */
        FontFace getFontFace();

    }

    /**
     * Maps a Typeface style to one of the four regular faces. NORMAL and any unknown style use the
     * normal face.
     */
    private static Typeface getFontForStyle(Context context, final int style) {

        FontFace face;

        switch (style) {
            case Typeface.BOLD:
                face = FontFace.bold;
                break;

            case Typeface.ITALIC:
                face = FontFace.italic;
                break;

            case Typeface.BOLD_ITALIC:
                face = FontFace.boldItalic;
                break;

            default:
                face = FontFace.normal;
                break;
        }

        return loadTypeface(context, face);

    }

    /**
     * Load (and cache) a typeface from assets directory for the provided font face.
     */
    public static Typeface loadTypeface(Context context, FontFace fontFace) {
        Typeface typeface = fontFace.cachedTypeface;
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), fontFace.assetPath);
            fontFace.cachedTypeface = typeface;
        }
        return typeface;
    }

    /**
     * Get the appropriate font face corresponding to the provided custom attributes.
     */
    public static FontFace fontFromAttributes(Context context, AttributeSet attrs) {

        TypedArray a = context.obtainStyledAttributes(attrs, ThemeResources.Styleables.fontAttributes, 0, 0);
        // Only index 0 is read, and -1 marks an absent attribute. The array is recycled right away
        // and must not be touched below.
        final int fontType = a.getInt(0, -1);
        a.recycle();

        FontFace fontFace = (fontProvider != null ) ? fontProvider.getFontFace() : null;
        if (fontFace == null) {

            // 0, 1 and 2 give normal, light and black. Any other value, including -1, returns null
            // when no provider face exists.
            switch (fontType) {
                case 0:
                    fontFace = FontFace.normal;
                    break;

                case 1:
                    fontFace = FontFace.light;
                    break;

                case 2:
                    fontFace = FontFace.black;
                    break;

                default:
                    //  Do nothing
                    break;
            }
        }
        return fontFace;
    }

    public static void applyDefaultFont(TextView view) {
        Typeface tf = view.getTypeface();
        // The face is picked from the view's current style, then NORMAL is passed so the TextView
        // adds no fake bold or skew on top.
        view.setTypeface(
                getFontForStyle(
                        view.getContext(),
                       (tf != null) ? tf.getStyle() : Typeface.NORMAL),
                Typeface.NORMAL);
        int flags = view.getPaintFlags();
        // The subpixel flag is OR-ed into the existing flags, so other paint flags are kept.
        view.setPaintFlags(flags | Paint.SUBPIXEL_TEXT_FLAG);
    }

    /**
     * Apply the provided font to the provider view.
     *
     * @param view The view to apply font
     * @param supplied - The optional font to use instead of one that would be determined by style
     * @param style The text style of the font to apply to view
     */
    public static void applyFont(TextView view, Typeface supplied, int style) {

        TextPaint paint = view.getPaint();

        if (style >= 0) {

            //  Determine a base font for the supplied style.
            Typeface face = (supplied != null ? supplied : getFontForStyle(view.getContext(), style));
            view.setTypeface(face);

            //  Apply style (bold/italic) that are not already applied with this font
            //  face style should show what styles the font applies.
            final int fontStyle = (face != null ? face.getStyle() : Typeface.NORMAL);
            // Example: style BOLD_ITALIC (3) on a BOLD (1) face gives ~1 & 3 = 2, so only italic
            // is faked.
            final int fakeStyle = ~fontStyle & style; // bitmask of fontFace style _not_ applied.

            paint.setFakeBoldText((fakeStyle & Typeface.BOLD) != 0);
            // A skew of -0.25 is used to fake italics.
            paint.setTextSkewX(((fakeStyle & Typeface.ITALIC) != 0) ? -0.25f : 0.0f);

        } else {

            //  Negative styles reset fake settings and apply the supplied typeface directly.
            paint.setFakeBoldText(false);
            paint.setTextSkewX(0);
            view.setTypeface(supplied);
        }

        int flags = view.getPaintFlags();
        view.setPaintFlags(flags | Paint.SUBPIXEL_TEXT_FLAG);

    }

    /**
     * Loads the face through the shared cache and applies it with the given style rules.
     */
    public static void applyFontFace(TextView view, FontFace fontFace, int style) {
        Context context = view.getContext();
        applyFont(view, loadTypeface(context, fontFace), style);
    }

}
