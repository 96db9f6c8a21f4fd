/*
 * Wraps one ad's JSON and its adInfo object; mAdScene starts null and AdLoadManager sets it after
 * loading.
 */
package com.kwad.sdk.core.response.model;

import org.json.JSONObject;

public class AdTemplate {

    public final JSONObject json;
    public final AdInfo adInfo;
    public AdScene mAdScene;

    public AdTemplate(JSONObject json) {
        this.json = json;
        adInfo = new AdInfo(json.optJSONObject("adInfo"));
    }
}
