/*
 * Counts recorded launches in a static field shared by the whole process; the tests compare this
 * count against adLoadMaxCount.
 */
package com.kwad.components.ad.reward.launch;

import android.content.Context;

public final class RewardActivityLauncher {

    private static int launchCount;

    public static void recordLaunch(Context context) {
        launchCount++;
    }

    public static int getLaunchCount() {
        return launchCount;
    }
}
