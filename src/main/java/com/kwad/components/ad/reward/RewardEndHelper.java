/*
 * Finishes the ad through RewardFlowController only when the page has no end card ready; with one
 * ready it does nothing.
 */
package com.kwad.components.ad.reward;

import com.kwad.components.ad.reward.presenter.RewardFlowController;

public final class RewardEndHelper {

    public static void handleEnd(RewardPageContext page) {
        if (!page.endCardReady) {
            RewardFlowController.finishAd(page);
        }
    }
}
