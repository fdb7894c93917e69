/*
 * Holds the start-up settings read from a JSON object, an endpoint string and an online flag;
 * absent keys give an empty string and false.
 */
package com.belnedor.newzealand.model;

import org.json.JSONObject;

public class ConfigureModel {
    private final String urlEndPoint;
    private final boolean onlineApp;

    public ConfigureModel(JSONObject json) {
        urlEndPoint = json.optString("url_endpoint");
        onlineApp = json.optBoolean("online_app");
    }

    public String getUrlEndPoint() {
        return urlEndPoint;
    }

    public boolean isOnlineApp() {
        return onlineApp;
    }
}
