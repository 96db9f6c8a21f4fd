/*
 * Reads template-level flags and the ad info of a template.
 */
package com.kwad.sdk.core.response.helper;

import com.kwad.sdk.core.response.model.AdInfo;
import com.kwad.sdk.core.response.model.AdTemplate;

public final class AdTemplateHelper {

    public static AdInfo getAdInfo(AdTemplate adTemplate) {
        return adTemplate.adInfo;
    }

    /**
     * Both the caller's flag and the template's own intercepted flag must be true; when the
     * caller's flag is false, the JSON is not read.
     */
    public static boolean isIntercepted(AdTemplate adTemplate, boolean interceptEnabled) {
        return interceptEnabled && adTemplate.json.optBoolean("intercepted");
    }

    public static boolean isDisabled(AdTemplate adTemplate) {
        return adTemplate.json.optBoolean("disabled");
    }
}
