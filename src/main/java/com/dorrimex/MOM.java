/*
 * Supplies the platform configuration that MOMBase.doInit wraps under "Config": a fixed type name,
 * ad flag IAAEnable turned on, and the purchase, leaderboard and email flags turned off;
 * everything else is inherited unchanged.
 */
package com.dorrimex;

import org.json.JSONException;
import org.json.JSONObject;

public class MOM extends MOMBase {
    protected static final String TYPE_NAME = "xiaomi";

    @Override
    public JSONObject getConfig() {
        JSONObject config = new JSONObject();
        try {
            config.put("TypeName", TYPE_NAME);
            config.put("IAPEnable", false);
            config.put("IAAEnable", true);
            config.put("LeaderboardEnable", false);
            config.put("EmailEnable", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return config;
    }

}
