/*
 * Keeps the subscription state of server channels named "TECH_…" in step with a wanted list, and
 * records in preferences whether this was done and with which list. performAction skips the work
 * when init is done and the stored list matches. Otherwise registerTechChannels gets the channels,
 * sets their flags and sends them back only if something changed. A failure dispatches
 * registrationFailedError and waits for a module event.
 */
package com.welvelia.android.appmanager.modules;

import android.content.Context;

import com.welvelia.android.i.error.InitException;
import com.welvelia.android.i.initapp.InitAppRequest;
import com.welvelia.android.sea.initapp.data.channel.Channel;
import com.welvelia.android.sea.request.SeaRequest;
import com.welvelia.android.identity.PrefsHelper;

import java.util.List;

public final class TechChannelsModule extends com.welvelia.android.module.Module {
	
	// Events
	public enum AlertError {
		UNKNOWN_ERROR
	}
	
	public static final com.welvelia.android.module.EventType registrationFailedError = new com.welvelia.android.module.EventType("CHANNELS_REGISTRATION_FAILED");
	public static final com.welvelia.android.module.ModuleName registrationFailedIgnorable = new com.welvelia.android.module.ModuleName("CHANNELS_REGISTRATION_FAILED_BUT_DON_T_CARE_AND_CONTINUE");

	// Attributes
	private boolean							registered = true;
	private String 							techChannels = null;
	
	public TechChannelsModule(String label, com.welvelia.android.module.ModuleEventListener listener) {
		super(com.welvelia.android.module.Module.ModuleType.APP_MANAGER_ALERT_MODULE, 1, label, listener);
		techChannels = null;
	}

	
	@Override
	public final boolean checkPreconditions() throws com.welvelia.android.module.ModuleException {
		return true;
	}

	@Override
	public final void initialize() {
	}

	@Override
	public final void performAction() {
		boolean initDone = PrefsHelper.getBoolean(getAppContext().getContext(), "com.welvelia.android.sea.chan.init", false);
		String pushTechChannels = PrefsHelper.getString(getAppContext().getContext(), "com.welvelia.android.applicationmanager.AlertModule.techChannelsList", null);
		boolean alreadyTry = false;
		// Matching lists mean nothing to do: both are null, or the field equals the stored list
		// ignoring case. For example, a null field with stored "TECH_A" forces a new registration.
		if(techChannels == null && pushTechChannels == null) {
			alreadyTry = true;
		} else if(techChannels != null) {
			if(techChannels.equalsIgnoreCase(pushTechChannels)) {
				alreadyTry = true;
			}
		}
		
		if(!initDone || !alreadyTry) {
			registered = registerTechChannels(getAppContext().getContext(), getAppContext().getTracker(), getAppContext().getStorage(), techChannels);
			if(!registered) {
				getAppContext().getAnalytics().trackEvent("app_mgr", "alert_set_error", null);
				dispatchEvent(registrationFailedError, TechChannelsModule.AlertError.UNKNOWN_ERROR);
				// Pairs with notifyWaiters in onModuleEvent.
				await(0);
			}
		}
	}

	/**
	 * Updates the subscription state of the technical channels.
	 * @param techChannels the technical channels to be subscribed.
	 * @return Returns <code>true</code> unless the channel request failed.
	 */
	private static boolean registerTechChannels(
		final Context context,
		final com.welvelia.android.http.HttpClient httpClient,
		final InitAppRequest initRequestParams,
		final String techChannels) {
		
		boolean result = false;

		try {
			// Called first with no channels to get the server's list; the same call with the
			// edited list is made only when updateRequired is set.
			final List<Channel> seaChannels = SeaRequest.subscribe(context, httpClient, initRequestParams, null);
	
			if (seaChannels != null &&
				seaChannels.size() > 0) {
	
				boolean updateRequired = false;
				for (Channel chan : seaChannels) {
					if (chan.name == null ||
						chan.name.startsWith("TECH_") == false) {
						continue;
					}
	
					if (techChannels != null &&
						techChannels.length() > 0) {
						// This is a plain substring test, so with "TECH_AB,TECH_C" the channels
						// TECH_A, TECH_AB and TECH_C all count as wanted.
						if (techChannels.contains(chan.name)) {
							if (chan.subscribed == false) {
								updateRequired = true;
							}
							chan.subscribed = true;
						} else {
							if (chan.subscribed == true) {
								updateRequired = true;
							}
							chan.subscribed = false;
						} 
					} else {
						// With a null or empty wanted list, every TECH_ channel is unsubscribed.
						if (chan.subscribed == true) {
							updateRequired = true;
						}
						chan.subscribed = false;
					}
				}
		
				if (updateRequired) {
					SeaRequest.subscribe(context, httpClient, initRequestParams, seaChannels);
				}
		
				PrefsHelper.putBoolean(context, "com.welvelia.android.sea.chan.init", true);
				PrefsHelper.putString(context, "com.welvelia.android.applicationmanager.AlertModule.techChannelsList", techChannels);
				result = true;
			} else {
				// A null or empty channel list still counts as success and records init as done.
				PrefsHelper.putBoolean(context, "com.welvelia.android.sea.chan.init", true);
				PrefsHelper.putString(context, "com.welvelia.android.applicationmanager.AlertModule.techChannelsList", techChannels);
				result = true;
			}
		} catch (InitException e) {
			// Do nothing
		}
		
		// An InitException leaves result false and the preferences untouched, so the next run
		// tries again.
		return result;
	}

	@Override
	public final void onModuleEvent(com.welvelia.android.module.ModuleName moduleName, Object... objs) {
		super.onModuleEvent(moduleName, objs);
		notifyWaiters();
	}
}
