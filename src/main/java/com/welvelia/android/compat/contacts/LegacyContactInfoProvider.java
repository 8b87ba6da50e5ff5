/*
 * Reads contact data through the deprecated android.provider.Contacts API into CallerInfo objects.
 * lookup and lookupByNumber run a query and hand the cursor to fromCursor. fromCursor copies the
 * first row's columns, fetches the primary email with a second query, closes the cursor and
 * derives a People photo URI from the person id. loadPhoto later turns such a URI into a bitmap
 * through openPhotoStream, falling back to a default drawable resource.
 */
package com.welvelia.android.compat.contacts;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.Uri;
import android.provider.Contacts;
import android.provider.Contacts.ContactMethods;
import android.provider.Contacts.People;
import android.provider.Contacts.Phones;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

@SuppressWarnings("deprecation")
public class LegacyContactInfoProvider {

    protected final static String EMPTY = "";

    
    public interface LegacyContactAction {
    	public final static String ACTION = "com.android.contacts.action.SHOW_OR_CREATE_CONTACT";
    }

    /**
     * fromCursor looks columns up by name with getColumnIndex, so this order serves only as the
     * documented index of each column.
     */
    static final String[] projection = new String[] {
        Phones.NAME,            // 0
        Phones.PERSON_ID,       // 1
        Phones.TYPE,            // 2
        Phones.LABEL,           // 3
        Phones.NUMBER,          // 4
        People.PRIMARY_EMAIL_ID,//5
    };

    /**
     * A single column is enough here: the email row's DATA value is the address.
     */
    static final String[] emailProjection = new String[] {
        ContactMethods.DATA,  
    };

    
    /**
     * Retourne le photo du contact "from scratch", via les APIs bas-niveau, et applique
     * l'échantillonnage ainsi que d'autres options au passage. Cela permet de réduire
     * l'usage mémoire.
     */
    public static Bitmap loadPhoto(Context context, Uri photoUri, int defaultPhotoResId,
            Options opts) {
        Bitmap bm = null;

        // With no photo URI there is nothing to read, so the default resource is decoded directly.
        if (photoUri == null) {
            bm = decodeFallback(defaultPhotoResId, context, opts);
        } else {
            final InputStream is = openPhotoStream(context.getContentResolver(), photoUri);
            if (is != null) {
                try {
                    // The caller's Options apply both here and to the fallback, so any sampling
                    // set by the caller also reduces the default avatar.
                    bm = BitmapFactory.decodeStream(is, null, opts);
                } catch (OutOfMemoryError e) {
                    // trop gros, on véhicule un avatar par défaut
                }
            }

            // This covers a missing photo row or blob, a stream the decoder rejects, and an
            // OutOfMemoryError during decoding.
            if (bm == null) {
                bm = decodeFallback(defaultPhotoResId, context, opts);
            }
        }

        return bm;
    }

    /**
     * Retourne le bitmap de l'avatar par défaut
     */
    private static Bitmap decodeFallback(int resId, Context context, Options opts) {
        Bitmap bm = null;

        // Resource id 0 means "no default avatar", and the method then returns null.
        if (resId != 0) {
            final Resources res = context.getResources();
            bm = BitmapFactory.decodeResource(res, resId, opts);
        }

        return bm;
    }

    public static CallerInfo lookup(Context context, Uri contactRef) {
    	ContentResolver cr = context.getContentResolver();
    	Cursor cursor = cr.query(contactRef, null, null, null, null);
    	// The cursor is not closed here because fromCursor closes any non-null cursor it receives.
    	return fromCursor(context, contactRef, cursor);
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
        CallerInfo info = new CallerInfo();
        // Label, type and raw label are reset explicitly, so a cursor without label columns leaves
        // them null and 0.
        info.label = null;
        info.type = 0;
        info.rawLabel = null;
        
        // A null or empty cursor yields a CallerInfo with a null name and personId 0. Its photoUri
        // then ends in "/0".
        if (null != cursor) {
            if (cursor.moveToFirst()) {
            	
                int columnIndex = cursor.getColumnIndex(People.NAME);
                if (columnIndex != -1) {
                	info.name = cursor.getString(columnIndex);
                }
                
                columnIndex = cursor.getColumnIndex(People.NUMBER);
                if (columnIndex != -1) {
                    info.number = cursor.getString(columnIndex);
                }
                
            	// A label is built only when both the label and type columns exist.
            	// Phones.getDisplayLabel turns the numeric type and raw label into display text.
            	columnIndex = cursor.getColumnIndex(People.LABEL);
            	if (columnIndex != -1) {
            	    int typeColumnIndex = cursor.getColumnIndex(People.TYPE);
            	    if (typeColumnIndex != -1) {
            	        info.type = cursor.getInt(typeColumnIndex);
            	        info.rawLabel = cursor.getString(columnIndex);
            	        info.label = Phones.getDisplayLabel(context, info.type,info.rawLabel).toString();
            	    }
            	}
            	
            	// PERSON_ID is present on phone rows, such as those from lookupByNumber.
            	// People._ID is the fallback for cursors over the people table itself.
            	columnIndex = cursor.getColumnIndex(Phones.PERSON_ID);
            	if (columnIndex != -1) {
            		info.personId = cursor.getLong(columnIndex);
            	}
            	else{
                	columnIndex = cursor.getColumnIndex(People._ID);
                	if (columnIndex != -1) {
                		info.personId = cursor.getLong(columnIndex);
                	}
            	}
            	
                // The primary email id is read as a string and appended to the ContactMethods URI
                // to address one row. For example, id "12" queries ContactMethods.CONTENT_URI/12.
                int emailId = cursor.getColumnIndex(Contacts.People.PRIMARY_EMAIL_ID);
                if (emailId != -1) {
                    // Read the primary email id
                    String primaryEmail = cursor.getString(emailId);
                    if (primaryEmail != null) {
                        // Calculate the uri and look up the ContactMethod in the database
                        Uri uri = Uri.withAppendedPath(ContactMethods.CONTENT_URI, primaryEmail);
                        ContentResolver cr = context.getContentResolver();
                        Cursor c = cr.query(uri, emailProjection, null, null, null);
                        if (c != null) {
                            if (c.moveToFirst()) {
                                columnIndex = c.getColumnIndex(ContactMethods.DATA);
                                if (columnIndex != -1) {
                                	info.email = c.getString(columnIndex);                                	
                                }
                            }
                            // The secondary email cursor is closed here, whether or not it had a
                            // row.
                            c.close();
                        }
                    }
                }

                columnIndex = cursor.getColumnIndex(People.CUSTOM_RINGTONE);
                // A missing column and a null value both leave ringtoneUri null.
                if  (columnIndex != -1 && cursor.getString(columnIndex) != null) {
                	info.ringtoneUri = Uri.parse(cursor.getString(columnIndex));
                } else {
                	info.ringtoneUri  = null;
                }
                
                columnIndex = cursor.getColumnIndex(People.SEND_TO_VOICEMAIL);
                // The check on the column index short-circuits, so getInt is never called with -1.
                // The flag is true only when the stored value is exactly 1.
                info.sendToVoicemail = (columnIndex != -1) && (cursor.getInt(columnIndex) == 1);
            }
            // Callers must not use the cursor after this call, because it is closed here.
            cursor.close();
        }
        
 
        
        info.isHidden = false;

        // An empty display name is stored as null.
        info.name = CallerInfo.nullIfEmpty(info.name);
        // Concatenating EMPTY turns the long into a path segment. Example: personId 42 gives
        // People.CONTENT_URI/42, which openPhotoStream later extends to .../42/photo.
        info.photoUri = Uri.withAppendedPath(People.CONTENT_URI, info.personId + EMPTY);

        return info;
    }

    /**
     * Factory method for Contact objects created by searching contacts db with a phone number
     * @param context : the caller application context
     * @param number : the string to search for
     */
    public static CallerInfo lookupByNumber(Context context, String number) {
        // The number is URI-encoded so characters such as '+' or spaces stay within one path
        // segment.
        Uri uri = Uri.withAppendedPath(Phones.CONTENT_FILTER_URL, Uri.encode(number));
        ContentResolver cr = context.getContentResolver();
        // Rows are sorted by name ascending, and fromCursor reads only the first row, so the
        // alphabetically first matching entry wins.
        Cursor cursor = cr.query(uri, projection, null, null, Phones.NAME + " ASC"); 
        return fromCursor(context, uri, cursor);
    }
    
    /**
     * Retourne l'avatar du contact
     */
    private static InputStream openPhotoStream(ContentResolver resolver, Uri contactUri) { 
        // Queries the contact's "photo" sub-path for its single "data" blob column.
        final Cursor cursor = resolver.query(Uri.withAppendedPath(contactUri,
                "photo"), new String[] { "data" }, null, null, null);        

        InputStream photoDataStream = null;
        try {
            // Only the first row is read; when there are no rows the method returns null.
            if (cursor.moveToNext()) {
                byte[] photoData = cursor.getBlob(0);

                // A null blob returns early; the finally block still closes the cursor.
                if (photoData == null) {
                    return null;
                }

                // The blob is copied into memory first, so the cursor can be closed before the
                // caller decodes the stream.
                photoDataStream = new ByteArrayInputStream(photoData); 
            }
        } finally {
            cursor.close();
        }

        return photoDataStream;
    }
    
    public static String resolveCallerNumber(Activity p, String callerId) {
        // Starts from callerId, which is returned unchanged when the query finds no rows.
        String name = callerId;
        final String[] projection = new String[] { People.NUMBER };
        // managedQuery leaves this cursor's lifecycle to the Activity, so it is not closed here.
        Cursor result = p.managedQuery(
                People.CONTENT_URI, 
                projection,
                "name='callerName'", null, null);
        if (result.getCount() > 0) {
            result.moveToFirst();
            // When rows exist, the first row's People.NUMBER replaces callerId.
            name = result.getString(0);
        }
        return name;
    }    
    
}
