/*
 * Reports as 1 or 0 whether a package is installed: getPackageInfo succeeding gives 1, and
 * NameNotFoundException gives 0.
 */
package com.kwad.sdk.core.download.helper;

import android.content.Context;
import android.content.pm.PackageManager;

public final class AppInstallChecker {

    public static int checkInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return 1;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
