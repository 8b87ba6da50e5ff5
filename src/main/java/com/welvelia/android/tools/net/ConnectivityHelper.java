package com.welvelia.android.tools.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

/**
 * State of the device's networks: wifi, mobile data, bearer, roaming, airplane mode and SIM.
 */
public final class ConnectivityHelper {

	/** Network codes (MCC + MNC) of the home operator's SIM cards. */
	private static final List<String> homeOperatorCodes = Arrays.asList("20810", "20811", "20813");

	/** Network codes (MCC + MNC) of the partner operator's SIM cards. */
	private static final List<String> partnerCodes = Arrays.asList("64710");

	private static ConnectivityManager connectivity(Context context) {
		return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	private static WifiManager wifi(Context context) {
		return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	private static TelephonyManager telephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	private static boolean isConnected(Context context, int type) {
		final NetworkInfo info = connectivity(context).getNetworkInfo(type);
		return info != null && info.isConnected();
	}

	public static boolean isWifiConnected(Context context) {
		return isConnected(context, ConnectivityManager.TYPE_WIFI);
	}

	public static boolean isMobileConnected(Context context) {
		return isConnected(context, ConnectivityManager.TYPE_MOBILE);
	}

	/** The active network, if any, is connected. */
	public static boolean isConnected(Context context) {
		final NetworkInfo info = connectivity(context).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** The active network, if any, is connected or connecting. */
	public static boolean isNetworkAvailable(Context context) {
		final NetworkInfo info = connectivity(context).getActiveNetworkInfo();
		return info != null && info.isConnectedOrConnecting();
	}

	public static boolean isWifiEnabled(Context context) {
		return wifi(context).isWifiEnabled();
	}

	public static String getWifiSsid(Context context) {
		final WifiInfo info = wifi(context).getConnectionInfo();
		return info != null ? info.getSSID() : null;
	}

	public static boolean isEthernetEnabled(Context context) {
		return Build.VERSION.SDK_INT >= 13 && isConnected(context, ConnectivityManager.TYPE_ETHERNET);
	}

	@SuppressWarnings("deprecation")
	public static boolean isAirplaneModeOn(Context context) {
		if (Build.VERSION.SDK_INT >= 17) {
			return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
		}
		return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
	}

	public static boolean isRoaming(Context context) {
		return telephony(context).isNetworkRoaming();
	}

	@SuppressWarnings("deprecation")
	public static boolean isDataRoamingEnabled(Context context) {
		if (Build.VERSION.SDK_INT >= 17) {
			return Settings.Global.getInt(context.getContentResolver(), Settings.Global.DATA_ROAMING, 0) == 1;
		}
		return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.DATA_ROAMING, 0) == 1;
	}

	/** The phone is registered on a GSM network. */
	public static boolean isUnderGsmCoverage(Context context) {
		final TelephonyManager tm = telephony(context);
		return tm.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM && !TextUtils.isEmpty(tm.getNetworkOperator());
	}

	/** The mobile bearer is better than GPRS or EDGE. */
	public static boolean isBearerSufficient(Context context) {
		final NetworkInfo info = connectivity(context).getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		final int subtype = info != null ? info.getSubtype() : TelephonyManager.NETWORK_TYPE_UNKNOWN;
		return subtype != TelephonyManager.NETWORK_TYPE_GPRS && subtype != TelephonyManager.NETWORK_TYPE_EDGE;
	}

	public static boolean isHomeOperatorSim(Context context) {
		return homeOperatorCodes.contains(getSimCode(context));
	}

	public static boolean isPartnerSim(Context context) {
		return partnerCodes.contains(getSimCode(context));
	}

	/** Turns wifi off; true when the request was accepted. */
	public static boolean disableWifi(Context context) {
		final WifiManager manager = wifi(context);
		manager.disconnect();
		return manager.setWifiEnabled(false);
	}

	/** Network code (MCC + MNC) of the network the phone is registered on. */
	public static String getOperator(Context context) {
		return telephony(context).getNetworkOperator();
	}

	/** Network code (MCC + MNC) of the SIM card. */
	public static String getSimCode(Context context) {
		return telephony(context).getSimOperator();
	}

	/**
	 * Bearer of the active network: 1 GPRS, 2 EDGE, 3 3G, 5 LTE, 16 wifi, 32 ethernet, 0 none or
	 * other.
	 */
	public static int getNetworkType(Context context) {
		final NetworkInfo info = connectivity(context).getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		switch (info.getType()) {
			case ConnectivityManager.TYPE_WIFI:
				return 16;
			case ConnectivityManager.TYPE_ETHERNET:
				return 32;
			case ConnectivityManager.TYPE_MOBILE:
				switch (info.getSubtype()) {
					case TelephonyManager.NETWORK_TYPE_GPRS:
						return 1;
					case TelephonyManager.NETWORK_TYPE_EDGE:
						return 2;
					case TelephonyManager.NETWORK_TYPE_UMTS:
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
					case TelephonyManager.NETWORK_TYPE_EVDO_B:
					case TelephonyManager.NETWORK_TYPE_HSDPA:
					case TelephonyManager.NETWORK_TYPE_HSUPA:
					case TelephonyManager.NETWORK_TYPE_HSPA:
					case TelephonyManager.NETWORK_TYPE_HSPAP:
					case TelephonyManager.NETWORK_TYPE_EHRPD:
						return 3;
					case TelephonyManager.NETWORK_TYPE_LTE:
						return 5;
					default:
						return 0;
				}
			default:
				return 0;
		}
	}
}
