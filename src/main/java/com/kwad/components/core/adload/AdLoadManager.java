/*
 * Requests ads for a scene from AdServer and reports the outcome to one listener synchronously,
 * before loadAd returns. A result other than 1 goes to onError with the response's code and
 * message. Otherwise onRequestResult gets the count first, then onAdLoaded gets one AdLoadResult
 * per returned ad, in response order.
 */
package com.kwad.components.core.adload;

import com.kwad.sdk.core.response.model.AdScene;
import com.kwad.sdk.core.response.model.AdTemplate;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import adserver.AdServer;

public final class AdLoadManager {

    public interface AdLoadListener {
        void onAdLoaded(List<AdLoadResult> adModels);

        void onError(int errorCode, String errorMsg);

        void onRequestResult(int adNumber);
    }

    public static void loadAd(AdScene adScene, AdLoadListener listener) {
        JSONObject response = AdServer.request(new JSONObject(Map.of("posId", adScene.posId, "adNum", adScene.adNum)));
        int result = response.optInt("result");
        if (result != 1) {
            listener.onError(result, response.optString("errorMsg"));
            return;
        }
        JSONArray ads = response.optJSONArray("impAdInfo");
        listener.onRequestResult(ads.length());
        List<AdLoadResult> results = new ArrayList<>();
        for (int i = 0; i < ads.length(); i++) {
            AdTemplate adTemplate = new AdTemplate(ads.optJSONObject(i));
            // Setting the scene lets AdTemplateExtHelper.getCacheKey read the position id later.
            adTemplate.mAdScene = adScene;
            results.add(new AdLoadResult(adTemplate));
        }
        listener.onAdLoaded(results);
    }
}
