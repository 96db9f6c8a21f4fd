/*
 * Base for presenters attached to one reward page. bind stores the page and its template before
 * calling onBind, so subclasses can read both there. unbind only calls onUnbind and leaves the
 * fields set.
 */
package com.kwad.components.ad.reward.presenter;

import com.kwad.components.ad.reward.RewardPageContext;
import com.kwad.sdk.core.response.model.AdTemplate;

public abstract class BaseRewardPresenter {

    protected RewardPageContext callerContext;
    protected AdTemplate mAdTemplate;

    public void bind(RewardPageContext page) {
        callerContext = page;
        mAdTemplate = page.mAdTemplate;
        onBind();
    }

    public void unbind() {
        onUnbind();
    }

    public void onBind() {
    }

    public void onUnbind() {
    }
}
