/*
 * Builds a download URL from a fixed base, the ANDROID segment, the package name and the installed
 * major.minor version, each followed by a separator.
 */
package com.welvelia.android.util2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;

public final class DownloadUrls {

    public static StringBuilder createBaseUrlBuilder() {
        return new StringBuilder("http://apps.example/download/");
    }

    public static StringBuilder createDownloadUrl(Context context) {
        StringBuilder urlBuilder = createBaseUrlBuilder();

        urlBuilder.append("ANDROID").append(File.separator);
        final String packageName = context.getPackageName();
        urlBuilder.append(packageName).append(File.separator);
        try {
            // For package com.x at version "2.5.1", the result ends in ANDROID/com.x/2.5/. If the
            // package lookup fails, the version segment is left out.
            final PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            AppVersion version = new AppVersion(info.versionName);
            urlBuilder.append(version.major).append(".").append(version.minor).append(File.separator);
        }
        catch (PackageManager.NameNotFoundException e) {
            //ignore
        }
        return urlBuilder;
    }
}
