/*
 * Delays skipping while the page's dialog-showing flag is set, reading it through
 * isCloseDialogDisabled.
 */
package com.kwad.components.ad.reward.presenter;

import com.kwad.components.ad.reward.RewardPageContext;

public final class PlayEndHelper {

    public static boolean shouldDelaySkip(RewardPageContext page) {
        return page.isCloseDialogDisabled();
    }
}
