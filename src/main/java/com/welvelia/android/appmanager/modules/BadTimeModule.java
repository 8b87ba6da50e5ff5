/*
 * Compares the server time and local time held in the stored init config and saves their
 * difference in preferences. When the gap is too large, it reports it through an analytics event
 * and the badTimeError event, then waits for a module event before finishing.
 */
package com.welvelia.android.appmanager.modules;

import com.welvelia.android.identity.PrefsHelper;

/**
 * The module that checks if server time differs from device internal time. 
 *
 */
public final class BadTimeModule extends com.welvelia.android.module.Module {
	// Events
	public static final com.welvelia.android.module.EventType badTimeError = new com.welvelia.android.module.EventType("BAD_TIME");
	public static final com.welvelia.android.module.ModuleName badTimeIgnorable = new com.welvelia.android.module.ModuleName("BAD_TIME_BUT_DON_T_CARE_AND_CONTINUE");

	// Attributes
	private long	serverTime;
	private long	localTime;
	private long    timeDelta;
	private boolean timeOk;
	
	public BadTimeModule(String name, com.welvelia.android.module.ModuleEventListener listener) {
		super(ModuleType.APP_MANAGER_TIME_AND_SETTINGS_MODULE, 1, name, listener);
	}
	
	/**
	 * Requires an OK upgrade result (or startup result when UpgradeModule cannot be loaded) and a
	 * stored config, since initialize reads both times from it.
	 */
	@Override
	public final boolean checkPreconditions() throws com.welvelia.android.module.ModuleException {
		boolean ret = false;


		try {
			UpgradeModule upgradeModule = (UpgradeModule) super.getAppContext().getModule(UpgradeModule.class);
			ret = (upgradeModule.getResult().getCode() == com.welvelia.android.module.ModuleResult.ResultCode.OK);
		} catch (NoClassDefFoundError e) {
			StartupModule startupModule = (StartupModule) super.getAppContext().getModule(StartupModule.class);
			ret = (startupModule.getResult().getCode() == com.welvelia.android.module.ModuleResult.ResultCode.OK);
		}
		
		if (ret) {
			ret = super.getAppContext().getStorage().getConfig() != null;
		}
		
		return ret;
	}

	@Override
	public final void initialize() {
		serverTime = super.getAppContext().getStorage().getConfig().serverTime;
		localTime  = super.getAppContext().getStorage().getConfig().localTime;
	}

	@Override
	public final void performAction() {
		timeDelta = serverTime - localTime;
		PrefsHelper.putLong(super.getAppContext().getContext(), "com.welvelia.android.sea.timstamp.delta", timeDelta);
		// The time is bad only when the absolute gap exceeds 600 and a server time exists: server
		// 1000 and local 300 give a delta of 700, so the error fires. A server time of 0 always
		// passes.
		if (Math.abs(timeDelta) > 10 * 60 && serverTime != 0) {
			timeOk = false;
		} else {
			timeOk = true;
		}

		if (timeOk == false) {
			super.getAppContext().getAnalytics().trackEvent("app_mgr", "bad_time", String.valueOf(timeDelta));
		
			dispatchEvent(badTimeError, Long.valueOf(Math.abs(timeDelta)));
			// Pairs with notifyWaiters in onModuleEvent, which is called on any incoming module
			// event.
			await(0);
		}		
	}

	@Override
	public final void onModuleEvent(com.welvelia.android.module.ModuleName moduleName, Object... objs) {
		super.onModuleEvent(moduleName, objs);
		notifyWaiters();
	}
}
