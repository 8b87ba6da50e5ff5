/*
 * Builds a themed dialog whose body is inflated from a layout and holds a message line and an
 * optional application row. The message text is set from a resource id or a character sequence,
 * and the view is hidden when there is nothing to show. showAppInfo fills the application row with
 * a label and an icon fetched through ThumbnailCache. A loading icon shows until the cache
 * delivers a bitmap.
 */
package com.welvelia.android.appliscope.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvelia.android.appliscope.R;
import com.welvelia.android.appliscope.SFRAppliScopeApplication;
import com.welvelia.android.appliscope.cache.ThumbnailCache;
import com.welvelia.android.nav.AppDialog;
import com.welvelia.android.theme.widget.ThemedDialog;
import com.welvelia.android.util.font.FontLoader;

public class AppliScopeAlertDialog extends ThemedDialog implements AppDialog {

    private static final String tag = AppliScopeAlertDialog.class.getSimpleName();

	
	/**
	 * The layout is inflated with no parent because setCustomView attaches it. The custom font is
	 * applied once here, so later setText calls on the same TextView keep that typeface.
	 */
	private AppliScopeAlertDialog(Context context) { 
	    super(context, R.style.Theme_SFR_Dialog);
	    LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View appliScopeAlertDialog = inflater.inflate(R.layout.appliscope_alert_dialog, null);
		TextView t1 = (TextView) appliScopeAlertDialog.findViewById(R.id.custom_dialog_message);
		FontLoader.applyFont(t1);
		setCustomView(appliScopeAlertDialog);
	}

	/**
	 * The byte argument is not read; this constructor only forwards to the private one.
	 */
	public AppliScopeAlertDialog(Context context, byte flag) {
		this(context);
	}

    /**
     * Required by AppDialog; this implementation leaves the dialog's state unchanged.
     */
    @Override
    public final void hideDialog() {
        // no-op
    }

	/**
	 * Method to add a message to display on the placeholder message
	 * @param messageId
	 */
    @Override
	public final void setMessage(int messageId){
		TextView message = ((TextView) findViewById(R.id.custom_dialog_message));

		// Zero is treated as "no message": the view is hidden rather than given text, so resource
		// id 0 never reaches setText.
		if (messageId!=0){
			message.setText(messageId);
			message.setVisibility(View.VISIBLE);
		}else{
			message.setVisibility(View.GONE);
		}
	}

	/**
	 * Method to add a message to display on the placeholder message
	 * @param text
	 */
    @Override
	public final void setMessageText(CharSequence text){
		TextView message = ((TextView) findViewById(R.id.custom_dialog_message));

		// Only null hides the view; an empty sequence still leaves an empty but visible message
		// line.
		if (text!=null){
			message.setText(text);
			message.setVisibility(View.VISIBLE);
		}else{
			message.setVisibility(View.GONE);
		}
	}


	/**
	 * Method to set the click listener on the app information and further information views
	 * @param view
	 */
    public final void setOnFurtherInfoClickListener(final View.OnClickListener view) {

        ((LinearLayout) findViewById(R.id.custom_dialog_app)).setOnClickListener(view);

        ((TextView) findViewById(R.id.custom_dialog_app_further_information)).setOnClickListener(view);
	}

	
	/**
	 * Method to display the application information on the placeholder resumedapplication
	 */
    public final void showAppInfo(String resId, String str, String url, final SFRAppliScopeApplication app){

        final TextView appliLabel = ((TextView) findViewById(R.id.custom_dialog_app_message));
		final LinearLayout ll = ((LinearLayout) findViewById(R.id.custom_dialog_app));
		final ImageView appliIcon = (ImageView) findViewById(R.id.custom_dialog_app_icon);

		// Both the icon url and the label are required; if either is null, the whole application
		// row is hidden and no thumbnail is requested.
		if ((url!=null) && (str != null)){

			ll.setVisibility(View.VISIBLE);
			appliLabel.setText(str);

	        final ImageView appIcon = appliIcon;
	        // loadThumbnail returns a bitmap at once when it can; the callback covers a bitmap
	        // delivered later, which replaces whatever icon is showing then.
	        Bitmap icon = ThumbnailCache.getInstance(app).loadThumbnail(url, resId, new ThumbnailCache.Callback(){
	            @Override
	            public void onBitmapLoaded(Bitmap b, String val) {
	                // A null bitmap from the callback is ignored, so the loading placeholder or an
	                // earlier icon stays in place.
	                if (b != null) {
	                    appIcon.setImageBitmap(b);
	                }
	            }
	        }, 8);

	        // No bitmap is available yet, so the loading icon is shown until onBitmapLoaded
	        // supplies one.
	        if (icon == null) {
	        	appIcon.setImageResource(R.drawable.loading_icon);
	        }
	        else {
	        	appIcon.setImageBitmap(icon);
	        }

		}else{
			ll.setVisibility(View.GONE);
		}
	}

}
