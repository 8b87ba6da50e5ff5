package com.welvelia.android.compat.contacts;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads contacts through ContactsContract. CallerInfo uses it from API level five up.
 */
@SuppressWarnings("deprecation")
public class ContactsContractInfoProvider {

    protected final static String EMPTY = "";

    public interface ContactsContractAction {
    	public final static String ACTION = "com.android.contacts.action.SHOW_OR_CREATE_CONTACT";
    }
    
    static final String[] contactsProjection = new String[] {
        Contacts._ID,
        Contacts.DISPLAY_NAME,
        Contacts.DISPLAY_NAME,
        Contacts.PHOTO_ID,
        Contacts.TIMES_CONTACTED,
        Contacts.PHOTO_ID
    };
    
    static final String[] phoneLookupProjection = new String[] {
        Contacts._ID,
        Contacts.DISPLAY_NAME,
        PhoneLookup.TYPE,
        PhoneLookup.LABEL,
        PhoneLookup.NUMBER,
    };
    
    static final String[] dataProjection = new String[] {
        Data._ID,
        Data.DATA1
    };
    
    /**
     * Retourne la liste des contacts, triés par nom affiché
     */
    public static Cursor queryContacts(Context context) {
    	
    	Uri contacts = Contacts.CONTENT_URI;
    	
    	
        ContentResolver cr = context.getContentResolver();

		// COLLATE LOCALIZED orders names by the device locale rather than by raw character codes.
		String sortOrder = Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";

		Cursor cursor = cr.query(contacts, contactsProjection, null, null, sortOrder);
        
        // The caller owns the returned cursor and must close it.
        return cursor;
    }

    private static Bitmap decodeFallback(int defaultPhotoResId, Context context, Options opts) {
        Bitmap bm = null;

        if (defaultPhotoResId != 0) {
            final Resources res = context.getResources();
            bm = BitmapFactory.decodeResource(res, defaultPhotoResId, opts);
        }

        return bm;
    }

    /**
     * Retourne le photo du contact, ou l'avatar par défaut si elle n'est pas disponible.
     */
    public static Bitmap loadContactPhoto(Context context, long contactId, int defaultPhotoResId,
            Options opts) {
        Bitmap bm = null;
        
        // A contactId of 0 is treated as "no contact" and goes straight to the default avatar.
        if (contactId == 0) {
        	bm = decodeFallback(defaultPhotoResId, context, opts);
        }
        else {
        	
        	final Uri photoUri4id = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId);
        	
            // A null stream means the contact has no photo.
            final InputStream is = Contacts.openContactPhotoInputStream(context.getContentResolver(), photoUri4id);
            if (is == null) {
                bm = decodeFallback(defaultPhotoResId, context, opts);
            }
            else {
	             bm = null;
	             try {
	                 bm = BitmapFactory.decodeStream(is, null, opts);
	             } 
	             catch (OutOfMemoryError e) {
	                 // trop gros, on véhicule un avatar par défaut
	             }
	             finally {
	                 try {
	                     is.close();
	                 } catch (IOException e) {
	                     // ignored
	                 }
	             }
	
	            if (bm == null) {
	                bm = decodeFallback(defaultPhotoResId, context, opts);
	            }
	        }
        }
        
        return bm;
    }

    @Deprecated
    public static CallerInfo lookup(Context context, Uri contactRef) {
    	ContentResolver cr = context.getContentResolver();
    	Cursor cursor = cr.query(contactRef, null, null, null, null);
    	CallerInfo info = fromCursor(context, contactRef, cursor);
    	if (cursor != null) {
    		cursor.close();
    	}
    	return info;
    }
    
    
    /**
     * Factory method for Contact objects created from cursors over contacts database. We don't
     * keep the cursor around, so the contact can't be refreshed with refreshedCallerInfo. 
     * @param context : the caller application context
     * @param contactRef : the reference to this contact (used to refresh)
     * @param cursor : cursor on the contact
     * @return a Contact object
     */

    public static CallerInfo fromCursor(Context context, Uri contactRef, Cursor cursor) {

        // Reads only the first row. This method does not close the cursor, so closing it is left
        // to the caller, as lookupByNumber does.
        CallerInfo info = new CallerInfo();
        info.label = null;
        info.type = 0;
        info.rawLabel = null;

        if (cursor != null && cursor.moveToFirst()) {
            	
                int columnIndex = cursor.getColumnIndex(Contacts.DISPLAY_NAME);
                if (columnIndex != -1) {
                	info.name = cursor.getString(columnIndex);
                }
                
                columnIndex = cursor.getColumnIndex(PhoneLookup.NUMBER);
                if (columnIndex != -1) {
                    info.number = cursor.getString(columnIndex);
                }
                
            	columnIndex = cursor.getColumnIndex(PhoneLookup.TYPE);
            	if (columnIndex != -1) {
            		
            		info.type = cursor.getInt(columnIndex);
            		
            		// Types above 0 map to the system's label for that phone type. Type 0 takes
            		// the custom text from the LABEL column.
            		if(info.type > 0){
            			info.label = Resources.getSystem().getString(ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(info.type)); 
            		}
            		else{
            			columnIndex = cursor.getColumnIndex(PhoneLookup.LABEL);
            			info.label = cursor.getString(columnIndex);
            		}
            	}
            	
            	columnIndex = cursor.getColumnIndex(Contacts._ID);
            	if (columnIndex != -1) {
            		info.personId = cursor.getLong(columnIndex);
            	}
                
            	// With contact 42, the query selects the email rows whose CONTACT_ID is 42,
            	// primary address first because of IS_PRIMARY DESC.
            	final long contactId = info.personId;
            	    		    		
    			//query the contact's emails, primary first
    			Cursor cur = context.getContentResolver().query(Data.CONTENT_URI, dataProjection, Data.CONTACT_ID+"="+contactId+ " AND " + Data.MIMETYPE + "='" + Email.CONTENT_ITEM_TYPE + "'", null, Email.IS_PRIMARY + " DESC");
    			// Index 1 is Data.DATA1, the address itself.
    			if (cur != null) {
                    if (cur.moveToFirst()) {
                        info.email = cur.getString(1);
                    }
                    cur.close();
                }
        }
           
	        
        // This is the reference passed in, and it is null from lookupByNumber. Photos on this path
        // load by personId.
        info.photoUri = contactRef;
        info.isHidden = false;
        info.name = nullIfEmpty(info.name);
      
        
        
		return info;
    }
    
    /**
     * Returns null if the string is empty, otherwise it's unchanged.
     * 
     * @param contactInfo the string to check
     * @return the string or null
     */
    private static String nullIfEmpty(String contactInfo) {
    	// Only "" becomes null. Whitespace-only text is kept.
    	return (contactInfo != null && contactInfo.length() <= 0) ? null
    			: contactInfo;
    }

    /**
     * Factory method for Contact objects created by searching contacts db with a phone number
     * @param context : the caller application context
     * @param number : the string to search for
     */
    public static CallerInfo lookupByNumber(Context context, String number) {
    	
        // Encoding keeps '+' and other reserved characters of the number intact inside the filter
        // path.
        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        ContentResolver cr = context.getContentResolver();
        //call params : Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder 
        Cursor cursor = cr.query(uri, phoneLookupProjection, null, null, Contacts.DISPLAY_NAME + " ASC"); 
        
        CallerInfo info = fromCursor(context, null, cursor);
        
        // Closed here because fromCursor leaves the cursor open.
        if (cursor != null) {
        	cursor.close();
        }
        
        return info;
    }
    
}
