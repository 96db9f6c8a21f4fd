/*
 * Collects integer log fields in a public map through chained setters that share one private put
 * and each return this. Setting a key twice keeps the last value.
 */
package com.kwad.sdk.core.adlog.params;

import java.util.HashMap;
import java.util.Map;

public class AdLogParams {

    public final Map<String, Object> values = new HashMap<>();

    private AdLogParams set(String key, int value) {
        values.put(key, value);
        return this;
    }

    public AdLogParams setReportType(int reportType) {
        return set("reportType", reportType);
    }

    public AdLogParams setTotalDuration(int totalDuration) {
        return set("totalDuration", totalDuration);
    }

    public AdLogParams setPlayedDuration(int playedDuration) {
        return set("playedDuration", playedDuration);
    }

    public AdLogParams setActionType(int actionType) {
        return set("actionType", actionType);
    }

    public AdLogParams setSource(int source) {
        return set("source", source);
    }
}
