/*
 * Keeps ad JSON in a private SharedPreferences file. Until init runs, the preferences are null and
 * isEnabled returns false, so save requires init first. apply updates memory at once and writes to
 * disk later.
 */
package com.kwad.sdk.core.local;

import android.content.Context;
import android.content.SharedPreferences;

public final class LocalAdCache {

    private static SharedPreferences preferences;

    // SDK 启动时调用
    public static void init(Context context) {
        preferences = context.getSharedPreferences("local_ad_cache", Context.MODE_PRIVATE);
    }

    public static boolean isEnabled() {
        return preferences != null;
    }

    public static void save(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
