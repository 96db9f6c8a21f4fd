/*
 * Supplies the local-cache decision, key and value for a template. The key is the scene's position
 * id as text, so mAdScene must be set, and the value is the whole template JSON.
 */
package com.kwad.sdk.core.response.helper;

import com.kwad.sdk.core.response.model.AdTemplate;

public final class AdTemplateExtHelper {

    public static boolean isLocalCacheable(AdTemplate adTemplate) {
        return adTemplate.json.optBoolean("localCacheable");
    }

    public static String getCacheKey(AdTemplate adTemplate) {
        return String.valueOf(adTemplate.mAdScene.posId);
    }

    public static String getCacheValue(AdTemplate adTemplate) {
        return adTemplate.json.toString();
    }
}
