/*
 * Describes a dialog for the reward page. createDialogState builds a state from the ad's JSON and
 * a caller-given title. RewardPageContext.showDialog reads the state's title and countdown and
 * reports the dialog's life to a RewardDialogListener, whose empty methods let callers override
 * only the events they need.
 */
package com.kwad.components.ad.reward;

import org.json.JSONObject;

public final class RewardDialogHelper {

    public static class RewardDialogListener {
        public void onShow() {
        }

        public void onClose(boolean countdownFinished) {
        }

        public void onResume() {
        }

        public void onCountdown() {
        }

        public void onStart() {
        }

        public void onProgress(int totalSeconds, int remainingSeconds) {
        }
    }

    public static class RewardDialogState {
        private final int style;
        final String title;
        final int countdown;

        RewardDialogState(int style, String title, int countdown) {
            this.style = style;
            this.title = title;
            this.countdown = countdown;
        }

        public int getStyle() {
            return style;
        }
    }

    public static RewardDialogState createDialogState(RewardPageContext page, String title) {
        JSONObject adInfo = page.mAdTemplate.adInfo.json;
        // optInt gives 0 for a missing key, and a countdown of 0 makes showDialog skip its timer.
        return new RewardDialogState(adInfo.optInt("dialogStyle"), title, adInfo.optInt("dialogCountdown"));
    }
}
