package com.welvelia.android.push;

import android.content.Context;

import com.welvelia.android.http.HttpClient;
import com.welvelia.android.alert.IpRegistry;
import com.welvelia.android.i.error.InitException;
import com.welvelia.android.i.initapp.InitAppRequest;
import com.welvelia.android.sea.prefs.SeaPreferences;
import com.welvelia.android.sea.request.SeaRequest;
import com.welvelia.android.identity.DeviceIdentity;
import com.welvelia.android.identity.PrefsHelper;

/**
 * <p>
 * Google Cloud Messaging (GCM) registration manager
 * 
 */
public abstract class GcmRegistrationManager extends RegistrationService {

	/**
	 * Application client id
	 */
	private static String clientId = null;
	
	/**
	 * Application client secret
	 */
	private static String clientSecret = null;
	
	/**
	 * Application user id
	 */
	private static String userId = null;
	
	/**
	 * True if the registration has been done, false otherwise
	 */
	public static Boolean registered = Boolean.FALSE;

	/**
	 * Register device in GCM
	 * 
	 * @param context The target context
	 * @param registrationInfo The registration infos
	 * @param senderId The sender Id
	 * 
	 * @return True if the registration process has been launched, false if
	 * not (back off policy)
	 */
	public static boolean registerDevice(final Context context, final RegistrationInfo registrationInfo, final String senderId) {
		// The client id, secret and user id are kept in static fields because handleRegistered
		// runs later, in the service instance, and reads them there. They stay in place only while
		// the process lives.
		boolean success = false;
		
		// reset
		registered = Boolean.FALSE;
		
		// keep track of client & secret
		clientId = registrationInfo.getClientId();
		clientSecret = registrationInfo.getClientSecret();
		userId = registrationInfo.getUserId();
		
		// back off management
		final long lastRegistrationMs = PrefsHelper.getLongOrDefault(context, "ip.last_reg", 0L);
		final long backOffMs = IpRegistry.getRegistrationBackOff(context);
		final long now = System.currentTimeMillis();

		// A new attempt starts only when more than backOffMs has passed since the last one. Each
		// attempt stores twice the back-off: a 30000 ms back-off is saved as 60000. The time is
		// saved before sending, so an attempt whose start fails still counts.
		if ((now - lastRegistrationMs) > backOffMs) {
			// update back-off values
			PrefsHelper.putLong(context, "ip.last_reg", now);
			PrefsHelper.putLong(context, "ip.reg_back_off", 2L * backOffMs);
			
			// register
			success = RegistrationService.sendRegistration(context, registrationInfo, senderId);
		}
		
		return success;
	}

	/**
	 * Clear registration
	 * 
	 * @param context The target context
	 */
	@Override
	protected final void handleUnregistered(final Context context) {
		// Unregistration and error both clear the same two stores.
		IpRegistry.clearRegistration(context);
		SeaPreferences.clearToken(context);
	}
	
	/**
	 * Set registration
	 * 
	 * @param registrationId The received registration id
	 * @param context The target context
	 */
	@Override
	protected final void handleRegistered(final String registrationId, final Context context) {
		// save registration
		PrefsHelper.putString(context, "ip.reg", "GCM:" + registrationId);
		// The token saved is the stored value with its "GCM:" prefix, read back from preferences.
		SeaPreferences.saveToken(context, PrefsHelper.getString(context, "ip.reg", null));
		
		// register client
		try {
			final HttpClient sea = new HttpClient(this);
			SeaRequest.sendInscription(context,
					sea,
					clientId, 
					clientSecret, 
					InitAppRequest.resolveDeviceId(getApplicationContext()), 
					userId,  
					clientId + " - " + clientSecret + " - " + DeviceIdentity.getModel() + " - " + DeviceIdentity.getBuildDisplay(),
					null);
			// This is true only when sendInscription returned without an InitException.
			registered = Boolean.TRUE;
		} catch (InitException e) {
			// registration with the server failed
			registered = Boolean.FALSE;
		}
	}
	
	/**
	 * Clear registration
	 * 
	 * @param context The target context
	 */
	@Override
	protected final void handleError(final Context context) {
		// clear registration
		IpRegistry.clearRegistration(context);
		SeaPreferences.clearToken(context);
	}
}
