/*
 * Builds ad event logs and sends them to AdServer. Every named helper funnels into report with an
 * event name and a value map, some of them built from AdLogParams. report copies the values, so
 * immutable maps such as Map.of() are accepted and the caller's map is not changed.
 */
package com.kwad.sdk.core.adlog;

import com.kwad.sdk.core.adlog.params.AdLogParams;
import com.kwad.sdk.core.response.model.AdTemplate;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import adserver.AdServer;

public final class AdLogReporter {

    public static void reportSkipToEnd(AdTemplate adTemplate, JSONObject ext) {
        report(adTemplate, "skipToEnd", ext, Map.of());
    }

    public static void reportPlayProgress(AdTemplate adTemplate, JSONObject ext, AdLogParams params) {
        report(adTemplate, "playProgress", ext, params.values);
    }

    public static void reportLaunchResult(AdTemplate adTemplate, int result, int source) {
        // This params object is fresh, so adding result to its map directly changes no caller's
        // data; the tests read it back as launchResult0 or launchResult1.
        Map<String, Object> log = new AdLogParams().setSource(source).values;
        log.put("result", result);
        report(adTemplate, "launchResult", null, log);
    }

    public static void reportDialogShow(AdTemplate adTemplate, int actionType, JSONObject ext) {
        report(adTemplate, "dialogShow", ext, new AdLogParams().setActionType(actionType).values);
    }

    public static void reportDialogAction(AdTemplate adTemplate, int actionType) {
        report(adTemplate, "dialogAction", null, new AdLogParams().setActionType(actionType).values);
    }

    public static void reportCloseDialogShow(AdTemplate adTemplate, JSONObject ext) {
        report(adTemplate, "closeDialogShow", ext, Map.of());
    }

    public static void reportCloseDialogResume(AdTemplate adTemplate, JSONObject ext) {
        report(adTemplate, "closeDialogResume", ext, Map.of());
    }

    public static void report(AdTemplate adTemplate, String event, JSONObject ext, Map<String, Object> values) {
        Map<String, Object> log = new HashMap<>(values);
        // These three puts come after the copy, so they replace any same keys from values;
        // creativeId is null when the template lacks it.
        log.put("event", event);
        log.put("creativeId", adTemplate.json.opt("creativeId"));
        log.put("ext", ext);
        AdServer.report(new JSONObject(log));
    }
}
