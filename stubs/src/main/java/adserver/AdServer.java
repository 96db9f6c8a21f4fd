// Stand-in for the ad server (a server that can't be had here): serves the ads put at a
// position and keeps every log reported to it.
package adserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AdServer {

    public static final List<JSONObject> LOGS = new ArrayList<>();
    private static final Map<Long, List<JSONObject>> ADS = new HashMap<>();

    public static synchronized void putAd(long posId, JSONObject ad) {
        ADS.computeIfAbsent(posId, k -> new ArrayList<>()).add(ad);
    }

    public static synchronized JSONObject request(JSONObject request) {
        long posId = request.optLong("posId");
        List<JSONObject> ads = ADS.getOrDefault(posId, List.of());
        if (ads.isEmpty()) {
            return new JSONObject(Map.of("result", 40003, "errorMsg", "no ad at position " + posId));
        }
        List<JSONObject> served = ads.subList(0, Math.min(ads.size(), request.optInt("adNum")));
        return new JSONObject(Map.of("result", 1, "impAdInfo", new JSONArray(served)));
    }

    public static synchronized void report(JSONObject log) {
        LOGS.add(log);
    }
}
