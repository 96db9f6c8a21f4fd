/*
 * Wraps the adInfo JSON of a template, which every AdInfoHelper read goes through.
 */
package com.kwad.sdk.core.response.model;

import org.json.JSONObject;

public class AdInfo {

    public final JSONObject json;

    public AdInfo(JSONObject json) {
        this.json = json;
    }
}
