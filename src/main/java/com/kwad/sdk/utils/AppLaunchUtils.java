/*
 * Starts another app's activity, either through its launcher intent or through a market details
 * view for the ad's package. Each method returns false when no activity resolves and true after
 * starting one.
 */
package com.kwad.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.kwad.sdk.core.response.helper.AdInfoHelper;
import com.kwad.sdk.core.response.model.AdTemplate;

public final class AppLaunchUtils {

    public static boolean launchByPackage(Context context, String packageName, AdTemplate adTemplate) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        return intent != null && start(context, intent);
    }

    public static boolean launchAppMarket(Context context, AdTemplate adTemplate) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + AdInfoHelper.getPackageName(adTemplate.adInfo)));
        return intent.resolveActivity(context.getPackageManager()) != null && start(context, intent);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity start the activity.
     */
    private static boolean start(Context context, Intent intent) {
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return true;
    }
}
