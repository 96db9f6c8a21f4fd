/*
 * Connects the reward page to ad loading. On bind, it asks AdLoadManager for ads for the bound
 * template's scene. It also acts as the load listener and passes every outcome on to the listeners
 * held by callerContext. A successful load may also be written to LocalAdCache before it is passed
 * on.
 */
package com.kwad.components.ad.reward.presenter;

import androidx.annotation.Nullable;

import com.kwad.components.core.adload.AdLoadManager;
import com.kwad.components.core.adload.AdLoadResult;
import com.kwad.sdk.core.local.LocalAdCache;
import com.kwad.sdk.core.log.Logger;
import com.kwad.sdk.core.response.helper.AdTemplateExtHelper;
import com.kwad.sdk.core.response.model.AdTemplate;

import java.util.List;

import stringprotect.runtime.decoder.StringDecoder;

public final class RewardAdLoadPresenter extends BaseRewardPresenter implements AdLoadManager.AdLoadListener {

    @Override
    public final void onBind() {
        super.onBind();
        boolean enable = LocalAdCache.isEnabled();
        Logger.d(StringDecoder.decode(new byte[]{}, new byte[]{}), new StringBuilder(StringDecoder.decode(new byte[]{}, new byte[]{}))
                .append(enable)
                .toString());
        // Both conditions are required. With a null scene or the cache switch off, no request is
        // made, so this presenter receives no load callbacks.
        if (mAdTemplate.mAdScene != null && enable) {
            AdLoadManager.loadAd(mAdTemplate.mAdScene, this);
        }
    }

    @Override
    public final void onAdLoaded(@Nullable List<AdLoadResult> adModels) {
        // Null or empty results are dropped, so the listeners in callerContext get no call for
        // them.
        if (adModels == null || adModels.size() == 0) {
            return;
        }
        Logger.d(StringDecoder.decode(new byte[]{}, new byte[]{}), new StringBuilder(StringDecoder.decode(new byte[]{}, new byte[]{}))
                .append(adModels.size())
                .toString());
        // Only the first result decides whether anything is cached; the whole list is still passed
        // on unchanged.
        AdTemplate adTemplate = adModels.get(0).getAdTemplate();
        boolean localCacheable = AdTemplateExtHelper.isLocalCacheable(adTemplate);
        List<AdLoadManager.AdLoadListener> listeners = callerContext.getAdLoadListeners();
        if (localCacheable) {
            LocalAdCache.save(AdTemplateExtHelper.getCacheKey(adTemplate), AdTemplateExtHelper.getCacheValue(adTemplate));
        }
        if (listeners != null) {
            for (AdLoadManager.AdLoadListener listener : listeners) {
                listener.onAdLoaded(adModels);
            }
        }
    }

    @Override
    public final void onError(int errorCode, String errorMsg) {
        List<AdLoadManager.AdLoadListener> listeners = callerContext.getAdLoadListeners();
        if (listeners != null) {
            for (AdLoadManager.AdLoadListener listener : listeners) {
                listener.onError(errorCode, errorMsg);
            }
        }
    }

    @Override
    public final void onRequestResult(int adNumber) {
        List<AdLoadManager.AdLoadListener> listeners = callerContext.getAdLoadListeners();
        if (listeners != null) {
            for (AdLoadManager.AdLoadListener listener : listeners) {
                listener.onRequestResult(adNumber);
            }
        }
    }

    @Override
    public final void onUnbind() {
        super.onUnbind();
    }
}
