package com.welvelia.android.push;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import java.lang.ref.SoftReference;

/**
 * <p>
 * Registration service
 * 
 */
public class RegistrationService extends IntentService {

	/**
	 * The shared callback
	 */
	protected static SoftReference<RegistrationCallback> callbackRef = null;
	
	/**
	 * The shared wake lock
	 */
	private static PowerManager.WakeLock wakeLock;
	
	/**
	 * Start the service while holding the wake lock
	 * 
	 * @param context The target context
	 * @param intent The intent to process
	 */
	static void startWithWakeLock(final Context context, final Intent intent) {
		// check wake Lock
		if (wakeLock == null) {
			// Created once and shared by every start: each call acquires it, and each
			// onHandleIntent releases it once in its finally block.
			final PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "IpRegistrationService");
		}

		// keep cpu alive during registration and start service
		wakeLock.acquire();
		// The component is cleared so the intent is resolved by its action and package, not by a
		// fixed class.
		intent.setComponent(null);
		context.startService(intent);
	}
	
	/**
	 * Secure registration (internal use only)
	 * 
	 * @param context The target context
	 * @param registrationCallback The registration callback
	 * @param senderId Sender Id
	 * 
	 * @return True if the service has been initialized
	 * 
	 * @see GcmRegistrationManager#registerDevice(Context, RegistrationInfo, String)
	 */
	protected static boolean sendRegistration(final Context context, final RegistrationCallback registrationCallback, String senderId) {
		// True only when startService resolved a service, meaning it returned a non-null
		// component. A SecurityException gives false and onError(null).
		boolean success = false;
		
		// save the callback as soft reference
		RegistrationService.callbackRef = new SoftReference<RegistrationCallback>(registrationCallback);
		
		// create register intent
		final Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
		registrationIntent.setPackage("com.google.android.gsf");
		// The "app" extra carries a PendingIntent built for this package, which is what the
		// registration service uses to tell which application is asking.
		final Intent appIntent = new Intent();
		appIntent.setPackage(context.getPackageName());
		final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, appIntent, 0);
		registrationIntent.putExtra("app", pendingIntent);
		registrationIntent.putExtra("sender", senderId);
		
		// in case the service is not correctly installed/registered
		try {
			// start registration
			if (context.startService(registrationIntent) != null) {
				success = true;
			}
		} catch (SecurityException ex) {
			if (registrationCallback != null) {
				registrationCallback.onError(null);
			}
		}
		
		return success;
	}
	
	/**
	 * Handle intent (internal use only)
	 * 
	 * @param intent The intent to process
	 */
	@Override
	public final void onHandleIntent(final Intent intent) {
		// The wake lock taken in startWithWakeLock is released in finally, so it is released even
		// for other actions or when a handler throws.
		try {
			// retrieve the right context
			final Context context = getApplicationContext();
			
			// if this is a registration intent
			if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
				final String registrationId = intent.getStringExtra("registration_id");
				final String error = intent.getStringExtra("error");
				final String removed = intent.getStringExtra("unregistered");
				
				// retrieve the callback (if any)
				RegistrationCallback registrationCallback = null;
				// The reply flags are checked in a fixed order: "unregistered" first, then
				// "error", and anything else counts as success. The handle* hook always runs
				// before the callback, so stored state is updated before the caller hears of it.
				if (callbackRef != null) {
					registrationCallback = callbackRef.get();
				}
				
				// if the registration has been removed
				if (removed != null) {
					// clear registration
					handleUnregistered(context);
					
					// if callback is still alive
					if (registrationCallback != null) {
						registrationCallback.onUnregistered();
					}
				} else if (error != null) {
					handleError(context);
					
					if (registrationCallback != null) {
						registrationCallback.onError(error);
					}
				} else {
					handleRegistered(registrationId, context);
					
					// if callback is still alive
					if (registrationCallback != null) {
						registrationCallback.onRegistered();
					}
				}
			}
		} finally {
			// release wake lock
			wakeLock.release();
		}
	}
	
	/**
	 * Default constructor (internal use only)
	 */
	public RegistrationService() {
		// The worker thread name passed to IntentService is empty.
		super("");
	}
	
	/**
	 * Override to supply your own implementation
	 * 
	 * @param context The target context
	 */
	protected void handleUnregistered(final Context context) {
		// nothing
	}
	
	/**
	 * Override to supply your own implementation
	 * 
	 * @param registrationId The received registration id
	 * @param context The target context
	 */
	protected void handleRegistered(final String registrationId, final Context context) {
		// nothing
	}
	
	/**
	 * Override to supply your own implementation
	 * 
	 * @param context The target context
	 */
	protected void handleError(final Context context) {
		// nothing
	}

}
