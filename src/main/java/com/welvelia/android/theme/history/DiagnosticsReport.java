/*
 * Collects device, system and identity details as plain text into a caller-supplied StringBuilder,
 * one "key [value]" line per item. Each of the three static methods accepts a null builder and
 * then starts a new one. Each returns the builder it wrote to, so one call's result can be passed
 * into the next. Values come from Build constants, the compat, identity and connectivity helpers,
 * the connectivity service and the JVM system properties.
 */
package com.welvelia.android.theme.history;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.welvelia.android.compat.device.SubscriberIdProvider;
import com.welvelia.android.compat.hardware.TelephonyChecker;
import com.welvelia.android.identity.DeviceIdentity;
import com.welvelia.android.identity.IdentityException;
import com.welvelia.android.tools.net.ConnectivityHelper;

import java.util.Properties;
import java.util.Set;

public final class DiagnosticsReport {

    /**
     * Appends the common.* keys in a fixed order. Only the manufacturer read is guarded. An
     * exception from any later helper call reaches the caller and leaves the lines already
     * appended in the builder.
     */
    public static StringBuilder appendDeviceInfo(Context context, StringBuilder builder) {
        if (builder == null) {
            builder = new StringBuilder();
        }

        try {
            // String.valueOf turns a null manufacturer into the text "null" rather than failing
            // inside append.
            final String manufacturer = String.valueOf(SubscriberIdProvider.getManufacturer());
            builder.append("common.build.manufacturer").append(" [").append(manufacturer).append("]\n");

        } catch (Exception e) {
            // Ignore failures while reading the manufacturer.
        }

        builder.append("common.build.serial").append(" [").append(SubscriberIdProvider.getSerial()).append("]\n");
        builder.append("common.build.model").append(" [").append(android.os.Build.MODEL).append("]\n");
        builder.append("common.version.sdk").append(" [").append(android.os.Build.VERSION.SDK_INT).append("]\n");
        builder.append("common.version.release").append(" [").append(android.os.Build.VERSION.RELEASE).append("]\n");
        builder.append("common.build.product").append(" [").append(android.os.Build.PRODUCT).append("]\n");
        builder.append("common.telephony_supported").append(" [").append(TelephonyChecker.isTelephonySupported(context)).append("]\n");
        builder.append("common.multitouch_supported").append(" [").append(TelephonyChecker.isMultitouchSupported(context)).append("]\n");
        builder.append("common.network.wifi.connected").append(" [").append(ConnectivityHelper.isWifiConnected(context)).append("]\n");
        builder.append("common.network.wifi.enabled").append(" [").append(ConnectivityHelper.isWifiEnabled(context)).append("]\n");
        builder.append("common.network.wifi.ssid").append(" [").append(ConnectivityHelper.getWifiSsid(context)).append("]\n");
        builder.append("common.network.ethernet.enabled").append(" [").append(ConnectivityHelper.isEthernetEnabled(context)).append("]\n");
        builder.append("common.network.plane_mode").append(" [").append(ConnectivityHelper.isAirplaneModeOn(context)).append("]\n");
        builder.append("common.network.roaming").append(" [").append(ConnectivityHelper.isRoaming(context)).append("]\n");

        // The APN line uses the extra info of the mobile network entry. When there is no such
        // entry the brackets stay empty, giving "common.network.apn []".
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wap = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        builder.append("common.network.apn").append(" [").append(wap != null ? wap.getExtraInfo() : "").append("]\n");

        return builder;
    }

    /**
     * Append the system properties to the provided builder.
     *
     * @param builder StringBuilder to append data to, or null for a new builder to be created.
     * @return StringBuilder instance, appended with system properties repeating group.
     */
    public static StringBuilder appendSystemProperties(StringBuilder builder) {
        if (builder == null) {
            builder = new StringBuilder();
        }

        Properties properties = System.getProperties();

        // Only String keys are written, each prefixed with "system.props."; other keys are
        // skipped. Lines come out in whatever order the key set iterates, so that order is not
        // fixed.
        final Set<Object> propertyNames = properties.keySet();
        for (Object propertyName : propertyNames) {
            if (propertyName instanceof String) {
                final String propertyValue = properties.getProperty((String) propertyName);
                builder.append("system.props.").append(propertyName).append(" [").append(propertyValue).append("]\n");
            }

        }
        return builder;
    }

    /**
     * The device id prefers the telephony id and falls back to the persistent id. If loading the
     * ids throws IdentityException, the literal "generic_error_device_id" is written instead.
     * Example: telephonyId null and persistentId "p1" gives "sea.device.id [p1]".
     */
    public static StringBuilder appendSeaInfo(Context context, StringBuilder builder) {
        if (builder == null) {
            builder = new StringBuilder();
        }

        String id = "generic_error_device_id";
        try {
            DeviceIdentity.DeviceIds ids = DeviceIdentity.loadIds(context);
            // If both ids are null, the appended value is the text "null", because StringBuilder
            // writes null that way.
            id = ids.telephonyId != null ? ids.telephonyId : ids.persistentId;

        } catch (IdentityException ex) {
            // Just ignore exception issues.
        }

        builder.append("sea.device.id").append(" [").append(id).append("]\n");
        builder.append("sea.device.name").append(" [").append(DeviceIdentity.getModel()).append("]\n");
        builder.append("sea.device.version").append(" [").append(DeviceIdentity.getBuildDisplay()).append("]\n");
        builder.append("sea.platform.name").append(" [").append("android").append("]\n");
        builder.append("sea.platform.version").append(" [").append(android.os.Build.VERSION.RELEASE).append("]\n");
        builder.append("sea.sim.code").append(" [").append(ConnectivityHelper.getSimCode(context)).append("]\n");
        return builder;
    }

}
