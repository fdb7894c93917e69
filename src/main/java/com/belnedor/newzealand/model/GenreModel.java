/*
 * Reads a genre's numeric id and name from JSON; a missing id becomes 0 and a missing name an
 * empty string.
 */
package com.belnedor.newzealand.model;

import org.json.JSONObject;

public class GenreModel {
    private final long id;
    private final String name;

    public GenreModel(JSONObject json) {
        id = json.optLong("id");
        name = json.optString("name");
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
