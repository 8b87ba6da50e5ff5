package com.welvelia.android.compat.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory.Options;
import android.net.Uri;

import com.welvelia.android.compat.CompatFlags;
import com.welvelia.android.compat.CompatLevels;

/**
 * Plain holder for one contact's details. The static methods pick the ContactsContract or the
 * legacy provider by API level.
 */
public class CallerInfo { 
	
	public static final int apiLevel = CompatFlags.getApiLevel();
    /**
     * Fixed when the class loads. levelFive is the dividing line between the two providers.
     */
    public static final boolean supportsContactsApi = apiLevel >= CompatLevels.levelFive;

    
    public interface CallerInfoAction {
    	/**
    	 * Both providers currently define the same action string.
    	 */
    	public static final String ACTION = supportsContactsApi ? ContactsContractInfoProvider.ContactsContractAction.ACTION : LegacyContactInfoProvider.LegacyContactAction.ACTION;
    }
        
 
	
	public String name;
	public String number;
	public String label;
    public int type;
	public String rawLabel;
	public long personId;
	public boolean isHidden;
	public Uri photoUri;
	public Uri ringtoneUri;
	public boolean sendToVoicemail;
	public String email;
    
    /**
     * A single shared instance with every field at its default. Its fields are public, so a write
     * here is seen by every user.
     */
    public static final CallerInfo EMPTY_INFO = new CallerInfo();

	
    /**
     * Factory method for Contact objects created from cursors over contacts database. We don't
     * keep the cursor around, so the contact can't be refreshed with refreshedCallerInfo. 
     * @param context : the caller application context
     * @param contactRef : the reference to this contact (used to refresh)
     * @param cursor : cursor on the contact
     * @return a Contact object
     */

    public static CallerInfo fromCursor(Context context, Uri contactRef, Cursor cursor) {
    	return (supportsContactsApi) ? ContactsContractInfoProvider.fromCursor(context, contactRef, cursor) : LegacyContactInfoProvider.fromCursor(context, contactRef, cursor);
    }

    @SuppressWarnings("deprecation")
    public static CallerInfo lookup(Context context, Uri contactRef) {
    	ContentResolver cr = context.getContentResolver();
    	// A null projection returns every column. The row is then read by whichever provider the
    	// API level selects.
    	Cursor cursor = cr.query(contactRef, null, null, null, null);
    	try {
    		return fromCursor(context, contactRef, cursor);
    	} finally {
    		if (cursor != null) {
    			cursor.close();
    		}
    	}
    }

    public static CallerInfo lookupByNumber(Context context, String number) {
    	return (supportsContactsApi) ?
    			ContactsContractInfoProvider.lookupByNumber(context, number) : 
    				LegacyContactInfoProvider.lookupByNumber(context, number);
    }

    /**
     * Returns null if the string is empty, otherwise it's unchanged.
     */
    public static String nullIfEmpty(String value) {
    	// Only "" becomes null. Whitespace-only values are returned unchanged.
    	return (value != null && value.length() <= 0) ? null : value;
    }
    
    /**
     * return the bitmap, if no photo is available, return the default photo
     * @param context : the caller application context
     * @return the bitmap of the photo
     */

    public Bitmap loadPhoto(Context context, int defaultPhotoResId, Options opts) {
            	
    	// The ContactsContract path uses personId. The legacy path uses photoUri, which its
    	// fromCursor builds from personId.
    	return (supportsContactsApi) ? ContactsContractInfoProvider.loadContactPhoto(context, personId, defaultPhotoResId, opts) :
    		LegacyContactInfoProvider.loadPhoto(context, photoUri, defaultPhotoResId, opts);
    }
     
    
    
    @Override
    public String toString() {
    	// Gives name, personId, number, label, type and email. The URIs and flags are left out.
    	StringBuilder sb = new StringBuilder();
    	sb.append("[CallerInfo: ");
    	sb.append(name); sb.append(",");
    	sb.append(personId); sb.append(",");
    	sb.append(number); sb.append(",");
    	sb.append(label); sb.append(",");
    	sb.append(type); sb.append(",");
    	sb.append(email);
    	sb.append("]");
    	return sb.toString();
    }  
    
    
    
	
}
