/*
 * Holds four integer layout choices read from JSON, each kept as read and exposed through a
 * getter.
 */
package com.belnedor.newzealand.model;

import org.json.JSONObject;

public class UIConfigModel {
    private final int uiPlayer;
    private final int isFullBg;
    private final int uiGenre;
    private final int uiThemes;

    public UIConfigModel(JSONObject json) {
        // ui_player falls back to 6 when the key is absent or not a number; the other three fall
        // back to 0.
        uiPlayer = json.optInt("ui_player", 6);
        isFullBg = json.optInt("is_full_bg");
        uiGenre = json.optInt("ui_genre");
        uiThemes = json.optInt("ui_themes");
    }

    public int getUiPlayer() {
        return uiPlayer;
    }

    public int getIsFullBg() {
        return isFullBg;
    }

    public int getUiGenre() {
        return uiGenre;
    }

    public int getUiThemes() {
        return uiThemes;
    }
}
