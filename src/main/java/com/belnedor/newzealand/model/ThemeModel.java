/*
 * Holds a named colour theme read from JSON, converting the start and end colour strings into
 * packed ARGB ints with Color.parseColor.
 */
package com.belnedor.newzealand.model;

import android.graphics.Color;

import org.json.JSONObject;

public class ThemeModel {
    private final String name;
    private final int startColor;
    private final int endColor;

    public ThemeModel(JSONObject json) {
        name = json.optString("name");
        // parseColor throws IllegalArgumentException on an empty or malformed string, so a theme
        // missing either colour key fails to construct.
        startColor = Color.parseColor(json.optString("start_color"));
        endColor = Color.parseColor(json.optString("end_color"));
    }

    public String getName() {
        return name;
    }

    public int getStartColor() {
        return startColor;
    }

    public int getEndColor() {
        return endColor;
    }
}
