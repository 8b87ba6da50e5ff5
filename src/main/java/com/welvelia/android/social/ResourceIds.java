/*
 * Collects Android resource identifiers in nested holder classes by kind (drawables, view ids,
 * dimensions, colors, layouts and strings), so the social and Facebook dialog classes refer to
 * them through one place. Most values are fixed integer literals, while one block of Strings reads
 * the generated R.string constants instead. The fields are public static but not final, so any
 * code may reassign one, and every later reader sees the new value.
 */
package com.welvelia.android.social;

import com.welvelia.android.appliscope.R;

public final class ResourceIds {

    /**
     * Drawables ids declaration
     */
    public static final class Drawables {
        /**
         * A literal id only works if it equals the id the resource compiler gave the intended
         * resource in this build; otherwise the lookup resolves to another resource or fails.
         */
        public static int drawableIcon = 2130837583;
    }

    /**
     * View ids declaration
     */
    public static final class Ids {
        /**
         * LoginDialog finds its title view with dialogContentView and its web view with
         * dialogWebView inside the inflated dialogLayout, so that layout must contain both ids.
         */
        public static int dialogContentView = 2131493073;
        public static int dialogWebView = 2131493074;
        public static int dialogProgressView = 2131493076;
        public static int dialogTitleView = 2131493078;
    }

    /**
     * Dimens ids declaration
     */
    public static final class Dimens {
        /**
         * LoginDialog reads these through getDimensionPixelSize and subtracts dialogPadding from
         * the display width and dialogHeightInset from its height; for example, a 720-pixel
         * display and a 40-pixel padding give a 680-pixel-wide dialog.
         */
        public static int dialogWidthInset = 2131296290;
        public static int dialogHeightInset = 2131296289;
        public static int dialogPadding = 2131296288;
        public static int textMargin = 2131296292;
        public static int borderWidth = 2131296293;
        public static int spacingSmall = 2131296291;
        public static int spacingMedium = 2131296294;
        public static int spacingLarge = 2131296295;
    }

    public static final class Colors {
        public static int colorPrimary = 2131230875;
    }

    /**
     * Layouts ids declaration
     */
    public static final class Layouts {
        public static int dialogLayout = 2130903088;
        public static int feedLayout = 2130903089;
    }

    /**
     * Strings ids declaration
     */
    public static final class Strings {

        public static int closeLabel = 2131165495;
        public static int okButtonLabel = 2131165493;
        public static int connectionFailedMessage = 2131165311;
        public static int dialogTitle = 2131165309;
        public static int loginTitle = 2131165308;

        /**
         * DefaultDialogListener shows these as toasts for result codes 1, 2 and 3 of a Facebook
         * dialog.
         */
        public static int disconnectedMessage = 2131165304;
        public static int postedMessage = 2131165305;
        public static int postCancelledMessage = 2131165306;
        public static int successMessage = 2131165303;

        /**
         * These track R.string, so they pick up new ids whenever the resources and this class are
         * recompiled.
         */
        public static int twitterLoginTitle = R.string.twitter_login_title;
        public static int loginButtonLabel = R.string.twitter_login_button_label;
        public static int cancelButtonLabel = R.string.twitter_cancel_button_label;
        public static int messageDialogTitle = R.string.twitter_message_dialog_title;
        public static int stringConnectingTwitter = R.string.twitter_connecting;
        public static int stringNoEmptyField = R.string.twitter_no_empty_field;
        public static int stringLoggingOffTwitter = R.string.twitter_logging_off;
        public static int stringSendingTweet = R.string.twitter_sending_tweet;
        public static int stringExceptionNoConnection = R.string.twitter_exception_no_connection;
        public static int stringInvalidLogin = R.string.twitter_invalid_login;
        public static int stringPostFailedDetailed = R.string.twitter_post_failed_detailed;
        public static int stringDuplicateTwitter = R.string.twitter_duplicate;
        public static int stringDefaultTwitterError = R.string.twitter_default_error;

        public static int string7e = 2131165310;
        public static int string7b = 2131165307;
        public static int string81 = 2131165313;
        public static int string82 = 2131165314;
        public static int string83 = 2131165315;
        public static int string84 = 2131165316;
        public static int string85 = 2131165317;

        public static int string86 = 2131165318;
        public static int string87 = 2131165319;
        public static int string88 = 2131165320;

        public static int string8a = 2131165322;
        public static int string80 = 2131165312;

        public static int string8e = 2131165326;
        public static int string8d = 2131165325;
        public static int string8b = 2131165323;
        public static int string8c = 2131165324;

        public static int string89 = 2131165321;
    }
}
