/*
 * Describes one station built from a JSON object, plus two values set later by callers: the
 * current metadata text and the favorite flag. The constructor fills the id inherited from
 * PlayableItem and the JSON-backed text fields with optString, so missing keys leave empty strings
 * rather than null. getArtWork turns the stored art path into an address an image loader can use.
 */
package com.belnedor.newzealand.model;

import android.text.TextUtils;

import org.json.JSONObject;

import unnamed.PlayableItem;

public class RadioModel extends PlayableItem {
    private String name;
    private String tags;
    private String art;
    private String linkRadio;
    private long genreId;
    private String urlFacebook;
    private String urlTwitter;
    private String urlWebsite;
    private String urlInstagram;
    /**
     * Not read from JSON: metaData starts as null and favorite as false until their setters run.
     */
    private String metaData;
    private boolean favorite;

    public RadioModel(JSONObject json) {
        id = json.optLong("id");
        name = json.optString("name");
        tags = json.optString("tags");
        art = json.optString("art");
        linkRadio = json.optString("link_radio");
        genreId = json.optLong("genre_id");
        urlFacebook = json.optString("facebook");
        urlTwitter = json.optString("twitter");
        urlWebsite = json.optString("website");
        urlInstagram = json.optString("instagram");
    }

    /** Art that is not a full URL is relative to the end point. */
    public String getArtWork(String urlEndPoint) {
        // Empty art always yields null; art beginning with "http" is returned unchanged, whatever
        // the end point.
        if (TextUtils.isEmpty(art) || art.startsWith("http")) return TextUtils.isEmpty(art) ? null : art;
        // Relative art needs a non-empty end point, else null; the two are joined with no
        // separator, e.g. end point E and art "/img/a.png" give "E/img/a.png", so the slash must
        // come from one of them.
        return TextUtils.isEmpty(urlEndPoint) ? null : urlEndPoint + art;
    }

    public String getName() {
        return name;
    }

    public String getTags() {
        return tags;
    }

    public String getLinkRadio() {
        return linkRadio;
    }

    public long getGenreId() {
        return genreId;
    }

    public String getUrlFacebook() {
        return urlFacebook;
    }

    public String getUrlTwitter() {
        return urlTwitter;
    }

    public String getUrlWebsite() {
        return urlWebsite;
    }

    public String getUrlInstagram() {
        return urlInstagram;
    }

    public String getMetaData() {
        return metaData;
    }

    public void setMetaData(String metaData) {
        this.metaData = metaData;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
