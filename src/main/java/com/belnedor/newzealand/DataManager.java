/*
 * Loads stations, genres and themes from the radio_data.json asset into one shared instance,
 * marking each station as a favourite when its id is in the saved favourites set. Screens read the
 * lists through getters that return the held lists themselves. setFavorite keeps the saved id set
 * and the in-memory flags in step. getInstance builds the instance lazily, and builds it again
 * when it is called with a different application context.
 */
package com.belnedor.newzealand;

import android.content.Context;
import android.content.SharedPreferences;

import com.belnedor.newzealand.model.ConfigureModel;
import com.belnedor.newzealand.model.GenreModel;
import com.belnedor.newzealand.model.RadioModel;
import com.belnedor.newzealand.model.ThemeModel;
import com.belnedor.newzealand.model.UIConfigModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Reads the bundled data once per application; favourites are kept in preferences. */
public class DataManager {
    private static DataManager instance;
    private final Context context;
    private ConfigureModel configureModel;
    private UIConfigModel uiConfigModel;
    private final ArrayList<RadioModel> radios = new ArrayList<>();
    private final ArrayList<GenreModel> genres = new ArrayList<>();
    private final ArrayList<ThemeModel> themes = new ArrayList<>();

    private DataManager(Context context) {
        this.context = context;
        // Any read or parse failure jumps to the catch, so fields keep only what was filled before
        // it; a missing "config" object, for example, leaves both models null and all three lists
        // empty.
        try (InputStream in = context.getAssets().open("radio_data.json")) {
            JSONObject json = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            configureModel = new ConfigureModel(json.getJSONObject("config"));
            uiConfigModel = new UIConfigModel(json.getJSONObject("ui_config"));
            // Ids are stored as decimal strings, so each numeric id is converted before the
            // lookup; an absent set reads as empty and no station starts as a favourite.
            Set<String> favorites = favorites().getStringSet("ids", new HashSet<>());
            JSONArray array = json.getJSONArray("radios");
            for (int i = 0; i < array.length(); i++) {
                RadioModel radio = new RadioModel(array.getJSONObject(i));
                radio.setFavorite(favorites.contains(String.valueOf(radio.getId())));
                radios.add(radio);
            }
            array = json.getJSONArray("genres");
            for (int i = 0; i < array.length(); i++) genres.add(new GenreModel(array.getJSONObject(i)));
            array = json.getJSONArray("themes");
            for (int i = 0; i < array.length(); i++) themes.add(new ThemeModel(array.getJSONObject(i)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static DataManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        // A new instance, which reads the asset again, is made only when none exists or the
        // application context differs; otherwise the existing one is returned.
        if (instance == null || instance.context != app) instance = new DataManager(app);
        return instance;
    }

    private SharedPreferences favorites() {
        return context.getSharedPreferences("favorites", Context.MODE_PRIVATE);
    }

    public ConfigureModel getConfigureModel() {
        return configureModel;
    }

    public UIConfigModel getUIConfigModel() {
        return uiConfigModel;
    }

    /** Type 5 is the favourites; every other type is the whole bundled list. */
    public ArrayList<RadioModel> getListRadios(int type) {
        // Every type other than 5 returns the held list itself, so a caller that changes it
        // changes the shared data; type 5 builds a new list of favourites in bundled order.
        if (type != 5) return radios;
        ArrayList<RadioModel> list = new ArrayList<>();
        for (RadioModel radio : radios) {
            if (radio.isFavorite()) list.add(radio);
        }
        return list;
    }

    /**
     * Returns null when no station was loaded, as after a failed read.
     */
    public RadioModel getSingleRadio() {
        return radios.isEmpty() ? null : radios.get(0);
    }

    public ArrayList<GenreModel> getGenres() {
        return genres;
    }

    public ArrayList<ThemeModel> getThemes() {
        return themes;
    }

    /**
     * List.equals holds only for the same size and pairwise equal elements in the same order, with
     * equality as RadioModel defines it.
     */
    public boolean isSameList(List<RadioModel> current, List<RadioModel> list) {
        return current.equals(list);
    }

    public void setFavorite(long id, boolean isAdd) {
        // The stored set is copied before it is changed, because a set read from SharedPreferences
        // must not be modified in place; adding a present id or removing an absent one leaves it
        // unchanged.
        Set<String> ids = new HashSet<>(favorites().getStringSet("ids", new HashSet<>()));
        if (isAdd) ids.add(String.valueOf(id));
        else ids.remove(String.valueOf(id));
        // apply() writes in the background; the loop then updates every loaded station with this
        // id, so lists already handed out show the new flag at once.
        favorites().edit().putStringSet("ids", ids).apply();
        for (RadioModel radio : radios) {
            if (radio.getId() == id) radio.setFavorite(isAdd);
        }
    }
}
