/*
 * Holds a process-wide JSON config that gates ad loading; until setConfig runs, the empty default
 * makes the limit flag false and the max count 0.
 */
package com.kwad.components.ad.reward.config;

import com.kwad.sdk.core.response.model.AdInfo;

import org.json.JSONObject;

public final class RewardConfigHelper {

    private static JSONObject config = new JSONObject();

    // SDK 启动时调用
    public static void setConfig(JSONObject json) {
        config = json;
    }

    public static boolean isAdLoadLimitEnabled() {
        return config.optBoolean("adLoadLimitEnabled");
    }

    public static int getAdLoadMaxCount() {
        return config.optInt("adLoadMaxCount");
    }

    /**
     * Reads a per-ad flag from the ad info, not the global config.
     */
    public static boolean isInterceptEnabled(AdInfo adInfo) {
        return adInfo.json.optBoolean("interceptEnabled");
    }
}
