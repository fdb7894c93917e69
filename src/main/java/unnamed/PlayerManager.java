package unnamed;

import android.media.MediaPlayer;

import com.belnedor.newzealand.model.RadioModel;

import java.util.ArrayList;

/** The one player of the app: its playlist, current station, MediaPlayer and state. */
public class PlayerManager {
    private static PlayerManager instance;
    private ArrayList<RadioModel> playlist;
    private RadioModel currentRadio;
    private MediaPlayer mediaPlayer;
    private boolean loading;
    private boolean prepared;
    private MediaInfo.TrackMetadata currentMetadata;

    public static PlayerManager getInstance() {
        if (instance == null) instance = new PlayerManager();
        return instance;
    }

    public ArrayList<RadioModel> getPlaylist() {
        return playlist;
    }

    public void setPlaylist(ArrayList<RadioModel> playlist) {
        this.playlist = playlist;
    }

    public RadioModel getCurrentRadio() {
        return currentRadio;
    }

    /** Accepts any station; the old station's metadata is dropped. */
    public boolean setCurrentRadio(RadioModel radio) {
        if (radio == null) return false;
        currentRadio = radio;
        currentMetadata = null;
        return true;
    }

    /** Moves through the playlist by step, wrapping at both ends. */
    public RadioModel moveInPlaylist(int step) {
        if (playlist == null || playlist.isEmpty()) return currentRadio;
        int index = Math.max(playlist.indexOf(currentRadio), 0);
        setCurrentRadio(playlist.get(Math.floorMod(index + step, playlist.size())));
        return currentRadio;
    }

    /** A new MediaPlayer for the current station, in the loading state; any old one is released. */
    public MediaPlayer createPlayer() {
        releasePlayer();
        mediaPlayer = new MediaPlayer();
        loading = true;
        return mediaPlayer;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public void setPrepared() {
        loading = false;
        prepared = true;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public MediaInfo.TrackMetadata getCurrentMetadata() {
        return currentMetadata;
    }

    public void setCurrentMetadata(MediaInfo.TrackMetadata metadata) {
        currentMetadata = metadata;
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        loading = false;
        prepared = false;
    }

    /** Releases the player and forgets the station, so nothing is loaded any more. */
    public void release() {
        releasePlayer();
        currentRadio = null;
        currentMetadata = null;
    }
}
