/*
 * Holder of one loaded AdTemplate, handed to AdLoadListener.onAdLoaded in response order.
 */
package com.kwad.components.core.adload;

import com.kwad.sdk.core.response.model.AdTemplate;

public class AdLoadResult {

    private final AdTemplate adTemplate;

    public AdLoadResult(AdTemplate adTemplate) {
        this.adTemplate = adTemplate;
    }

    public AdTemplate getAdTemplate() {
        return adTemplate;
    }
}
