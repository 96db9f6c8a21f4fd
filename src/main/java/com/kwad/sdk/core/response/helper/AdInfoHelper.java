/*
 * Reads ad settings from an AdInfo's JSON: missing flags read as false, missing numbers as 0 and
 * missing strings as empty. getRewardTime combines two of the numbers.
 */
package com.kwad.sdk.core.response.helper;

import com.kwad.sdk.core.response.model.AdInfo;

public final class AdInfoHelper {

    public static boolean canSkip(AdInfo adInfo) {
        return adInfo.json.optBoolean("canSkip");
    }

    public static boolean skipEndCard(AdInfo adInfo) {
        return adInfo.json.optBoolean("skipEndCard");
    }

    public static boolean closeAfterVideo(AdInfo adInfo) {
        return adInfo.json.optBoolean("closeAfterVideo");
    }

    public static boolean isClickBlocked(AdInfo adInfo) {
        return adInfo.json.optBoolean("clickBlocked");
    }

    public static boolean isClickEnabled(AdInfo adInfo) {
        return adInfo.json.optBoolean("clickEnabled");
    }

    public static String getPackageName(AdInfo adInfo) {
        return adInfo.json.optString("packageName");
    }

    public static String getLaunchPackageName(AdInfo adInfo) {
        return adInfo.json.optString("launchPackageName");
    }

    public static long getRewardLimitTime(AdInfo adInfo) {
        return adInfo.json.optLong("rewardLimitTime");
    }

    public static long getVideoDuration(AdInfo adInfo) {
        return adInfo.json.optLong("videoDuration");
    }

    public static long getRewardTime(AdInfo adInfo) {
        long limit = getRewardLimitTime(adInfo);
        long duration = getVideoDuration(adInfo);
        // The limit wins only if it is positive and below the duration, and the result is then
        // scaled by 1000. Limit 10 with duration 30 gives 10000, limit 40 gives 30000, and limit 0
        // gives the duration times 1000.
        return 1000 * (limit > 0 && limit < duration ? limit : duration);
    }
}
