/*
 * Wraps an app callback and forwards reward and skip-to-end events to it. The reward event can be
 * switched off, while skip-to-end always passes through.
 */
package com.kwad.components.ad.reward.listener;

public class RewardListener {

    public interface Callback {
        void onRewardVerify();

        void onVideoSkipToEnd(long playDuration);
    }

    private final Callback callback;
    private boolean rewardVerifyEnabled = true;

    public RewardListener(Callback callback) {
        this.callback = callback;
    }

    public void setRewardVerifyEnabled(boolean rewardVerifyEnabled) {
        this.rewardVerifyEnabled = rewardVerifyEnabled;
    }

    /**
     * Once the flag is false, reward calls are dropped until it is set true again.
     */
    public void onRewardVerify() {
        if (rewardVerifyEnabled) {
            callback.onRewardVerify();
        }
    }

    public void onVideoSkipToEnd(long playDuration) {
        callback.onVideoSkipToEnd(playDuration);
    }
}
