package com.belnedor.newzealand.model;

import org.json.JSONObject;

public class ConfigureModel {
    private final String urlEndPoint;
    private final String apiKey;
    private final boolean onlineApp;

    public ConfigureModel(JSONObject json) {
        urlEndPoint = json.optString("url_endpoint");
        apiKey = json.optString("api_key");
        onlineApp = json.optBoolean("online_app");
    }

    public String getUrlEndPoint() {
        return urlEndPoint;
    }

    public String getApiKey() {
        return apiKey;
    }

    public boolean isOnlineApp() {
        return onlineApp;
    }
}
