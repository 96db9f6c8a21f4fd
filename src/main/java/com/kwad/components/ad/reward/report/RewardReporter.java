/*
 * Sends a click log. The params' values are copied so the caller's params stay unchanged, and
 * element and payload are added over any same keys. AdLogReporter then adds event, creativeId and
 * ext before sending.
 */
package com.kwad.components.ad.reward.report;

import com.kwad.sdk.core.adlog.AdLogReporter;
import com.kwad.sdk.core.adlog.params.AdLogParams;
import com.kwad.sdk.core.response.model.AdTemplate;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public final class RewardReporter {

    public static void reportClick(AdTemplate adTemplate, String element, String payload, AdLogParams params, JSONObject ext) {
        Map<String, Object> log = new HashMap<>(params.values);
        log.put("element", element);
        log.put("payload", payload);
        AdLogReporter.report(adTemplate, "click", ext, log);
    }
}
