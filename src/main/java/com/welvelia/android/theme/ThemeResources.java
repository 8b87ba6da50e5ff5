/*
 * Groups resource identifiers into nested holder classes of static int fields and int arrays,
 * which other code reads as, for example, ThemeResources.Layouts.pager. Each holder mixes literal
 * numbers with values taken from R and AttrIds. Those references are copied when the holder is
 * initialized, and each nested class is initialized on its own first use. The holder names don't
 * tell the resource kind; the named fields do, e.g. Margins takes R.string entries and Layouts
 * takes R.id ones. There are no methods, so all state is these fields.
 */
package com.welvelia.android.theme;

import com.welvelia.android.appliscope.AttrIds;
import com.welvelia.android.appliscope.R;

/**
 * <p>Titre : ThemeResources</p>
 */
public final class ThemeResources {

    /**
     * Static, non-final fields: any code can reassign them at runtime and later readers see the
     * new value. The compiler reads them from this class instead of copying their values into
     * callers.
     */
    public static final class Margins {
        public static int id1 = 2131165485;
        public static int id2 = 2131165486;
        public static int id3 = 2131165489;
        public static int id4 = 2131165490;
        public static int id5 = 2131165549;
        public static int id6 = 2131165550;
        public static int id7 = 2131165499;
        public static int id8 = 2131165495;
        public static int id9 = 2131165502;
        public static int id10 = 2131165519;
        /**
         * Holds the same literal as id10, so both names read as one value.
         */
        public static int id11 = 2131165519;
        public static int id12 = 2131165522;
        public static int id13 = 2131165525;
        public static int id14 = 2131165526;
        public static int id15 = 2131165523;
        public static int id16 = 2131165524;
        public static int id17 = 2131165527;
        public static int id18 = 2131165528;
        public static int id19 = 2131165529;
        public static int id20 = 2131165517;
        public static int id21 = 2131165518;
        public static int id22 = 2131165503;
        public static int id23 = 2131165504;
        public static int id24 = 2131165505;
        public static int id25 = 2131165508;
        public static int id26 = 2131165509;
        public static int id27 = 2131165537;
        public static int id28 = 2131165538;
        public static int id29 = 2131165510;
        public static int id30 = 2131165512;
        public static int id31 = 2131165511;
        public static int id32 = 2131165516;
        public static int id33 = 2131165515;
        public static int id34 = 2131165514;
        public static int id35 = 2131165513;
        public static int id36 = 2131165530;
        public static int id37 = 2131165535;
        public static int id38 = 2131165536;
        public static int id39 = 2131165539;
        public static int id40 = 2131165540;
        public static int id41 = 2131165541;
        public static int id42 = 2131165543;
        public static int id43 = 2131165557;
        public static int id44 = 2131165556;
        public static int id45 = 2131165551;
        public static int id46 = 2131165552;
        public static int id47 = 2131165554;
        public static int id48 = 2131165558;
        public static int id49 = 2131165566;
        public static int id50 = 2131165567;
        public static int id51 = 2131165565;
        public static int id52 = 2131165491;
        public static int id53 = 2131165492;
        public static int id54 = 2131165576;
        public static int id55 = 2131165573;
        public static int id56 = 2131165574;
        public static int id57 = 2131165575;
        public static int id58 = 2131165572;
        public static int id59 = 2131165570;
        public static int id60 = 2131165571;
        public static int id61 = 2131165569;
        /**
         * The remaining fields copy R.string entries when Margins is initialized. They cover the
         * survey screen texts, the help, reinit and mail titles, and assistance texts.
         */
        public static int nps_title = R.string.theme_nps_title;
        public static int nps_submitted = R.string.theme_nps_submitted;
        public static int nps_first_text = R.string.theme_nps_first_text;
        public static int nps_second_text = R.string.theme_nps_second_text;
        public static int help_security_title = R.string.theme_help_security_title;
        public static int reinit_option_title = R.string.theme_reinit_option_title;
        public static int support_mail_title = R.string.theme_support_mail_title;
        public static int support_mail_body = R.string.theme_support_mail_body;
        public static int sharing_mail_chooser_title = R.string.theme_sharing_mail_chooser_title;
        public static int assistance_error = R.string.theme_assistance_error;
        public static int assistance_font_size = R.string.theme_assistance_font_size;
    }

    /**
     * Three literals, plus three R.color entries for the indicator's selected, text and footer
     * colors.
     */
    public static final class Dimensions {
        public static int id1 = 2131361817;
        public static int id2 = 2131361814;
        public static int id3 = 2131361816;
        public static int defaultSelectedColor = R.color.theme_indicator_selected;
        public static int defaultTextColor = R.color.theme_indicator_text;
        public static int defaultFooterColor = R.color.theme_indicator_footer;
    }

    /**
     * Seven literals, plus forceInner, which takes an R.bool entry rather than a color.
     */
    public static final class Colors {
        public static int id1 = 2131558403;
        public static int id2 = 2131558404;
        public static int id3 = 2131558400;
        public static int id4 = 2131558402;
        public static int id5 = 2131558407;
        public static int id6 = 2131558405;
        public static int id7 = 2131558401;
        public static int forceInner = R.bool.theme_force_inner;
    }

    /**
     * Literals, plus R.dimen entries for the indicator's paddings, widths, text sizes and title
     * offset.
     */
    public static final class Identifiers {
        public static int id1 = 2131296296;
        public static int id2 = 2131296341;
        public static int id3 = 2131296342;
        public static int id4 = 2131296343;
        public static int id5 = 2131296344;
        public static int id6 = 2131296345;
        public static int id7 = 2131296346;
        public static int id8 = 2131296347;
        public static int id9 = 2131296323;
        public static int id10 = 2131296324;
        public static int id11 = 2131296325;
        public static int id12 = 2131296322;
        public static int defaultClipPadding = R.dimen.theme_indicator_clip_padding;
        public static int defaultLineWidth = R.dimen.theme_indicator_line_width;
        public static int defaultTriangleWidth = R.dimen.theme_indicator_triangle_width;
        public static int defaultTitlePadding = R.dimen.theme_indicator_title_padding;
        public static int defaultTextSize = R.dimen.theme_indicator_text_size;
        /**
         * Takes the same R.dimen entry as defaultTextSize, so selected and unselected titles get
         * one size unless either field is reassigned.
         */
        public static int defaultSelectedTextSize = R.dimen.theme_indicator_text_size;
        public static int defaultTitleOffset = R.dimen.theme_indicator_title_offset;
    }

    /**
     * Literals, plus two R.drawable entries for link list item backgrounds.
     */
    public static final class Drawables {
        public static int id1 = 2130837691;
        public static int id2 = 2130837693;
        /**
         * Set to 0, unlike the other literals in this class.
         */
        public static int id3 = 0;
        public static int id4 = 2130837736;
        public static int id5 = 2130837737;
        public static int id6 = 2130837738;
        public static int id7 = 2130837739;
        public static int id8 = 2130837740;
        public static int id9 = 2130837741;
        public static int id10 = 2130837742;
        public static int id11 = 2130837744;
        public static int id12 = 2130837745;
        public static int id13 = 2130837746;
        public static int id14 = 2130837748;
        public static int id15 = 2130837749;
        public static int id16 = 2130837750;
        public static int id17 = 2130837751;
        public static int id18 = 2130837689;
        public static int link_list_item_first_background = R.drawable.theme_link_list_item_first_background;
        public static int link_list_item_background = R.drawable.theme_link_list_item_background;
    }

    /**
     * Unlike most holders, these fields are static final with literal initializers, which makes
     * them compile-time constants. javac copies their values into every class that reads them, so
     * a change here takes effect there only after those classes are recompiled. They are plain
     * ints whatever the holder name says.
     */
    public static final class Booleans {
        public static final int id1 = 2130968579;
        public static final int id2 = 2130968580;
        public static final int id3 = 2130968581;
        public static final int id4 = 2130968582;
    }

    /**
     * Final array references: each assignment copies the reference, not the array. An element
     * changed through AttrIds.Styleable, R.styleable or this class is therefore seen through all
     * of them. Only the references themselves can't be reassigned.
     */
    public static final class Styleables {
        public static final int[] attrsFirst = AttrIds.Styleable.attrsFirst;
        public static final int[] attrsSecond = AttrIds.Styleable.attrsSecond;
        public static final int[] attrsThird = AttrIds.Styleable.attrsThird;
        public static final int[] attrsFourth = AttrIds.Styleable.attrsFourth;
        public static final int[] attrsFifth = AttrIds.Styleable.attrsFifth;
        public static final int[] attrsSixth = AttrIds.Styleable.attrsSixth;
        public static final int[] attrsSeventh = AttrIds.Styleable.attrsSeventh;
        public static final int[] attrsEighth = AttrIds.Styleable.attrsEighth;
        public static final int[] attrsNinth = AttrIds.Styleable.attrsNinth;
        public static final int[] attrsTwelfth = AttrIds.Styleable.attrsTwelfth;
        public static final int[] attrsThirteenth = AttrIds.Styleable.attrsThirteenth;
        public static final int[] attrsFourteenth = AttrIds.Styleable.attrsFourteenth;
        public static final int[] attrsTwentieth = AttrIds.Styleable.attrsTwentieth;
        public static final int[] attrsTwentyFirst = AttrIds.Styleable.attrsTwentyFirst;
        public static final int[] attrsFifteenth = AttrIds.Styleable.attrsFifteenth;
        public static final int[] attrsSixteenth = AttrIds.Styleable.attrsSixteenth;
        public static final int[] attrsSeventeenth = AttrIds.Styleable.attrsSeventeenth;
        public static final int[] attrsEighteenth = AttrIds.Styleable.attrsEighteenth;
        public static final int[] attrsNineteenth = AttrIds.Styleable.attrsNineteenth;
        /**
         * These two come from R.styleable rather than AttrIds.
         */
        public static final int[] fontAttributes = R.styleable.ThemeFont;
        public static final int[] TitlePageIndicator = R.styleable.TitlePageIndicator;
    }

    /**
     * id2 is a compile-time constant inlined into readers, while id1 is a non-final field read at
     * runtime that any code can reassign.
     */
    public static final class Strings {
        public static final int id2 = 2131099651;
        public static int id1 = 2131099650;
    }

    /**
     * Literals, plus one R.attr entry, titlePageIndicatorStyle.
     */
    public static final class Attributes2 {
        public static int id1 = 2130772004;
        public static int id2 = 2130772000;
        public static int id3 = 2130772001;
        public static int id4 = 2130772038;
        public static int id5 = 2130772002;
        public static int id6 = 2130772010;
        public static int id7 = 2130772034;
        public static int id8 = 2130772037;
        public static int id9 = 2130772046;
        public static int id10 = 2130771999;
        public static int id11 = 2130772015;
        public static int id12 = 2130772105;
        public static int id13 = 2130772120;
        public static int id14 = 2130772094;
        public static int id15 = 2130772121;
        public static int id16 = 2130772129;
        public static int id17 = 2130772130;
        public static int id18 = 2130772076;
        public static int titlePageIndicatorStyle = R.attr.titlePageIndicatorStyle;
    }

    /**
     * The named fields take R.layout entries rather than arrays; the numbered ones are literals.
     */
    public static final class Arrays2 {
        public static int id1 = 2130903092;
        public static int id2 = 2130903093;
        public static int id3 = 2130903094;
        public static int id4 = 2130903095;
        public static int id5 = 2130903097;
        public static int id6 = 2130903098;
        public static int id7 = 2130903099;
        public static int id8 = 2130903100;
        public static int id9 = 2130903101;
        public static int id10 = 2130903102;
        public static int id11 = 2130903103;
        public static int id12 = 2130903104;
        public static int id13 = 2130903105;
        public static int id14 = 2130903106;
        public static int id15 = 2130903107;
        public static int id16 = 2130903108;
        public static int id17 = 2130903109;
        public static int id18 = 2130903111;
        public static int id19 = 2130903112;
        public static int id20 = 2130903113;
        public static int id21 = 2130903146;
        public static int id22 = 2130903145;
        public static int id23 = 2130903147;
        public static int id24 = 2130903114;
        public static int id25 = 2130903046;
        public static int id26 = 2130903115;
        public static int id27 = 2130903116;
        public static int id28 = 2130903117;
        public static int id29 = 2130903118;
        public static int id30 = 2130903119;
        public static int id31 = 2130903120;
        public static int id32 = 2130903121;
        public static int id33 = 2130903122;
        public static int id34 = 2130903123;
        public static int id35 = 2130903124;
        public static int id36 = 2130903125;
        public static int id37 = 2130903126;
        public static int id38 = 2130903127;
        public static int id39 = 2130903128;
        public static int id40 = 2130903130;
        public static int id41 = 2130903131;
        public static int id42 = 2130903141;
        public static int id43 = 2130903132;
        public static int id44 = 2130903133;
        public static int id45 = 2130903134;
        public static int id46 = 2130903135;
        public static int id47 = 2130903136;
        public static int id48 = 2130903137;
        public static int id49 = 2130903138;
        public static int id50 = 2130903139;
        public static int id51 = 2130903140;
        public static int id52 = 2130903142;
        public static int id53 = 2130903143;
        public static int id54 = 2130903144;
        /**
         * Layouts for the bezel, plain and hub frames, the survey, empty and link list views,
         * option rows, web content and the tab pager in regular and compact forms.
         */
        public static int bezelLayout = R.layout.theme_bezel_layout;
        public static int plainLayout = R.layout.theme_plain_layout;
        public static int hubLayout = R.layout.theme_hub_layout;
        public static int nps_view = R.layout.theme_nps_view;
        public static int empty_view = R.layout.theme_empty_view;
        public static int link_list = R.layout.theme_link_list;
        public static int link_list_item = R.layout.theme_link_list_item;
        public static int option_row = R.layout.theme_option_row;
        public static int web_content = R.layout.theme_web_content;
        public static int tabPager = R.layout.theme_tab_pager;
        public static int tabPagerCompact = R.layout.theme_tab_pager_compact;
    }

    /**
     * The named fields take R.id entries, so they are view identifiers used to find views, not
     * layouts.
     */
    public static final class Layouts {
        public static int id1 = 2131492957;
        public static int id2 = 2131493149;
        public static int id3 = 2131493150;
        public static int id4 = 2131493148;
        public static int id5 = 2131493156;
        public static int id6 = 2131493154;
        public static int id7 = 2131493153;
        public static int id8 = 2131493152;
        public static int id9 = 2131493151;
        public static int id10 = 2131493155;
        public static int id11 = 2131493157;
        public static int id12 = 2131493158;
        public static int id13 = 2131493159;
        public static int id14 = 2131493160;
        public static int id15 = 2131493161;
        public static int id16 = 2131493162;
        public static int id17 = 2131493107;
        public static int id18 = 2131493110;
        public static int id19 = 2131493109;
        public static int id20 = 2131493108;
        public static int id21 = 2131493163;
        public static int id22 = 2131493164;
        public static int id23 = 2131493094;
        public static int id24 = 2131493093;
        public static int id25 = 2131493098;
        public static int id26 = 2131493097;
        public static int id27 = 2131492883;
        public static int id28 = 2131493095;
        public static int id29 = 2131493088;
        public static int id30 = 2131493101;
        public static int id31 = 2131493089;
        public static int id32 = 2131493104;
        public static int id33 = 2131493102;
        public static int id34 = 2131492958;
        public static int id35 = 2131493111;
        public static int id36 = 2131493112;
        public static int id37 = 2131493113;
        public static int id38 = 2131493114;
        public static int id39 = 2131493116;
        public static int id40 = 2131493115;
        public static int id41 = 2131493118;
        public static int id42 = 2131493122;
        public static int id43 = 2131493123;
        public static int id44 = 2131493124;
        public static int id45 = 2131493125;
        public static int id46 = 2131493119;
        public static int id47 = 2131493120;
        public static int id48 = 2131493121;
        public static int id49 = 2131493126;
        public static int id50 = 2131493127;
        public static int id51 = 2131493133;
        public static int id52 = 2131493134;
        public static int id53 = 2131493135;
        public static int id54 = 2131493117;
        public static int id55 = 2131493128;
        public static int id56 = 2131493132;
        public static int id57 = 2131493131;
        public static int id58 = 2131493129;
        public static int id59 = 2131493130;
        public static int id60 = 2131493136;
        public static int id61 = 2131492881;
        public static int id62 = 2131493167;
        public static int id63 = 2131493168;
        public static int id64 = 2131493090;
        public static int id65 = 2131493105;
        public static int id66 = 2131493103;
        public static int id67 = 2131493099;
        public static int id68 = 2131493106;
        public static int id69 = 2131493141;
        public static int id70 = 2131493142;
        public static int id71 = 2131493147;
        public static int id72 = 2131493144;
        public static int id73 = 2131493146;
        public static int id74 = 2131493139;
        public static int id75 = 2131493137;
        public static int id76 = 2131493143;
        public static int id77 = 2131493138;
        public static int id78 = 2131493140;
        public static int id79 = 2131492884;
        public static int id80 = 2131492885;
        public static int id81 = 2131493165;
        public static int id82 = 2131493092;
        public static int id83 = 2131493166;
        public static int id84 = 2131492960;
        public static int id85 = 2131493100;
        public static int id86 = 2131493091;
        public static int id87 = 2131492882;
        public static int id88 = 2131493169;
        public static int id89 = 2131493170;
        public static int id90 = 2131493182;
        public static int id91 = 2131493183;
        public static int id92 = 2131493184;
        public static int id93 = 2131493179;
        public static int id94 = 2131493172;
        public static int id95 = 2131493176;
        public static int id96 = 2131493174;
        public static int id97 = 2131493175;
        public static int id98 = 2131493177;
        public static int id99 = 2131493178;
        public static int id100 = 2131493189;
        public static int id101 = 2131493180;
        public static int id102 = 2131493187;
        public static int id103 = 2131493185;
        public static int id104 = 2131493188;
        public static int id105 = 2131493186;
        public static int id106 = 2131493181;
        public static int id107 = 2131493171;
        public static int id108 = 2131493173;
        /**
         * From here the fields copy R.id entries for the frames, splash, help version text, survey
         * controls, link list, option row, web view, pager and indicator.
         */
        public static int bezelSwipe = R.id.theme_bezel_swipe;
        public static int contentFrame = R.id.theme_content_frame;
        public static int outerFrame = R.id.theme_outer_frame;
        public static int splashImage = R.id.theme_splash_image;
        public static int splashContainer = R.id.theme_splash_container;
        public static int helpVersionText = R.id.theme_help_version_text;
        public static int nps_scroll = R.id.theme_nps_scroll;
        public static int nps_comment = R.id.theme_nps_comment;
        public static int nps_first_text = R.id.theme_nps_first_text;
        public static int nps_second_text = R.id.theme_nps_second_text;
        public static int nps_cancel = R.id.theme_nps_cancel;
        public static int nps_submit = R.id.theme_nps_submit;
        public static int nps_rating = R.id.theme_nps_rating;
        public static int link_list_container = R.id.theme_link_list_container;
        public static int link_list_item_title = R.id.theme_link_list_item_title;
        public static int link_list_item_icon = R.id.theme_link_list_item_icon;
        public static int option_row_container = R.id.theme_option_row_container;
        public static int option_row_title = R.id.theme_option_row_title;
        public static int option_row_checkbox = R.id.theme_option_row_checkbox;
        public static int option_row_subtitle = R.id.theme_option_row_subtitle;
        public static int option_row_detail = R.id.theme_option_row_detail;
        public static int web_content_webview = R.id.theme_web_content_webview;
        public static int pager = R.id.theme_pager;
        public static int indicator = R.id.theme_indicator;
    }

    /**
     * Literals, plus one R.style entry used as the indicator's default style.
     */
    public static final class Animations {
        public static int id1 = 2131230888;
        public static int id2 = 2131230875;
        public static int id3 = 2131230868;
        public static int id4 = 2131230861;
        public static int id5 = 2131230899;
        public static int id6 = 2131230898;
        public static int titlePageIndicatorDefault = R.style.Theme_SFR_TitlePageIndicator;
    }

    /**
     * Named like a constant but non-final, so code can swap the default theme at runtime and later
     * readers see the new value.
     */
    public static final class Style {
        public static int DEFAULT_THEME = R.style.Theme_SFR;
    }
}
