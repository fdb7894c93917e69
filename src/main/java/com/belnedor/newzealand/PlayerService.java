/*
 * Plays the station PlayerManager holds as current. Action strings sent through startService drive
 * it, and each state change goes out as a broadcast limited to this package, carrying a KEY_ACTION
 * string and a long "value". Playing creates a player through PlayerManager and prepares it
 * asynchronously. Once prepared, it starts the audio, posts the foreground notification and starts
 * a MediaInfo whose metadata is handled on the main thread. A sleep countdown reposts itself every
 * second on the same handler and stops everything at zero. release tears down the timer, the
 * metadata source, the player and the foreground state together.
 */
package com.belnedor.newzealand;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.belnedor.newzealand.model.RadioModel;
import com.newzealandradio.online.R;

import unnamed.MediaInfo;
import unnamed.PlayerManager;

/** Plays PlayerManager's current station and tells the screens through player broadcasts. */
public class PlayerService extends Service {
    private static final String CHANNEL_ID = "player";
    /**
     * The sleep countdown and the MediaInfo callbacks both run on the main thread through this
     * handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PlayerManager playerManager = PlayerManager.getInstance();
    private MediaInfo mediaInfo;
    /**
     * Deadline on the elapsedRealtime clock, which keeps counting through deep sleep and ignores
     * wall-clock changes.
     */
    private long sleepEnd;
    private final Runnable sleepTick = new Runnable() {
        @Override
        public void run() {
            // Example: with sleepEnd 300000 ms ahead, the first tick broadcasts 300000 and the
            // next one about 299000; once the value reaches zero or less, playback stops.
            long remaining = sleepEnd - SystemClock.elapsedRealtime();
            if (remaining <= 0) {
                stop();
            } else {
                broadcast(".action.ACTION_UPDATE_SLEEP_MODE", remaining);
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or action becomes the empty string, which matches no case, so the service
        // only returns.
        String action = intent != null && intent.getAction() != null ? intent.getAction() : "";
        switch (action) {
            case ".action.ACTION_PLAY":
                play();
                break;
            case ".action.ACTION_TOGGLE_PLAYBACK":
                togglePlayback();
                break;
            case ".action.ACTION_STOP":
                stop();
                break;
            case ".action.ACTION_NEXT":
                move(1);
                break;
            case ".action.ACTION_PREVIOUS":
                move(-1);
                break;
            case ".action.ACTION_CONNECTION_LOST":
                // Pauses the current player without releasing it.
                if (playerManager.isPlaying()) playerManager.getMediaPlayer().pause();
                broadcast(".action.ACTION_CONNECTION_LOST", -1);
                break;
            case ".action.ACTION_UPDATE_SLEEP_MODE":
                // The extra holds minutes; a missing extra reads as 0, which cancels the timer.
                setSleepMinutes(intent.getLongExtra("value", 0));
                break;
        }
        // START_NOT_STICKY: if the system kills the service, it is not recreated with a null
        // intent.
        return START_NOT_STICKY;
    }

    private void play() {
        RadioModel radio = playerManager.getCurrentRadio();
        if (radio == null) return;
        // Stops the previous metadata source first, so its late callbacks no longer match
        // mediaInfo and are dropped.
        stopMediaInfo();
        MediaPlayer player = playerManager.createPlayer();
        broadcast(".action.ACTION_LOADING", -1);
        try {
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).setUsage(AudioAttributes.USAGE_MEDIA).build());
            // The prepared mark, the start of audio, ACTION_PLAY and the foreground state all wait
            // until preparation succeeds.
            player.setOnPreparedListener(mp -> {
                playerManager.setPrepared();
                mp.start();
                broadcast(".action.ACTION_DIMINISH_LOADING", -1);
                broadcast(".action.ACTION_PLAY", -1);
                startForeground(radio);
                startMediaInfo(radio);
            });
            player.setOnBufferingUpdateListener((mp, percent) -> {
                // Buffering percentages are forwarded only while PlayerManager reports loading.
                if (playerManager.isLoading()) broadcast(".action.ACTION_BUFFERING", percent);
            });
            player.setOnErrorListener((mp, what, extra) -> {
                onError();
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            });
            player.setOnCompletionListener(mp -> broadcast(".action.ACTION_COMPLETE", -1));
            player.setDataSource(radio.getLinkRadio());
            // prepareAsync returns at once and results arrive through the listeners above; an
            // exception from setDataSource or prepareAsync is handled like a playback error.
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            onError();
        }
    }

    private void togglePlayback() {
        // Before preparation a toggle starts a full load; after it, the same player is paused or
        // resumed.
        if (!playerManager.isPrepared()) {
            play();
        } else if (playerManager.isPlaying()) {
            playerManager.getMediaPlayer().pause();
            broadcast(".action.ACTION_PAUSE", -1);
        } else {
            playerManager.getMediaPlayer().start();
            broadcast(".action.ACTION_PLAY", -1);
            // On resume, the track text and the art are sent again from the last stored metadata.
            broadcast(".action.ACTION_UPDATE_INFO", -1);
            sendCoverArt(playerManager.getCurrentMetadata());
            startForeground(playerManager.getCurrentRadio());
        }
    }

    private void move(int step) {
        // The move must come before play, which reads the new current station; ACTION_RESET_INFO
        // goes out first so screens clear the old track details.
        playerManager.moveInPlaylist(step);
        broadcast(".action.ACTION_RESET_INFO", -1);
        play();
    }

    private void setSleepMinutes(long minutes) {
        // Cancels any running countdown first, so a new choice replaces the old one instead of
        // running alongside it.
        handler.removeCallbacks(sleepTick);
        if (minutes > 0) {
            // Example: 15 minutes sets the end 900000 ms from now; the immediate run broadcasts
            // that amount and schedules the next tick.
            sleepEnd = SystemClock.elapsedRealtime() + minutes * 60000;
            sleepTick.run();
        } else {
            broadcast(".action.ACTION_UPDATE_SLEEP_MODE", 0);
        }
    }

    private void onError() {
        release();
        broadcast(".action.ACTION_ERROR", -1);
    }

    private void stop() {
        release();
        broadcast(".action.ACTION_STOP", -1);
        stopSelf();
    }

    private void release() {
        handler.removeCallbacks(sleepTick);
        stopMediaInfo();
        playerManager.release();
        stopForeground(true);
    }

    private void startMediaInfo(RadioModel radio) {
        // The one-element array lets the callback compare against its own MediaInfo, which does
        // not exist yet when the lambda is built; callbacks from a stopped or replaced source find
        // mediaInfo changed and are ignored.
        MediaInfo[] self = new MediaInfo[1];
        self[0] = new MediaInfo(radio.getLinkRadio(), metadata -> handler.post(() -> {
            if (mediaInfo == self[0]) onMetadata(radio, metadata);
        }));
        mediaInfo = self[0];
        mediaInfo.start();
    }

    private void stopMediaInfo() {
        if (mediaInfo != null) {
            mediaInfo.stop();
            mediaInfo = null;
        }
    }

    private void onMetadata(RadioModel radio, MediaInfo.TrackMetadata metadata) {
        playerManager.setCurrentMetadata(metadata);
        // Text is sent only for a non-empty title, as "artist - title" or just the title when
        // there is no artist; the cover goes out on every update.
        if (!TextUtils.isEmpty(metadata.title)) {
            radio.setMetaData(metadata.artist == null ? metadata.title : metadata.artist + " - " + metadata.title);
            broadcast(".action.ACTION_UPDATE_INFO", -1);
        }
        sendCoverArt(metadata);
    }

    /** A song without a cover of its own sends "": the screens then show the station's art. */
    private void sendCoverArt(MediaInfo.TrackMetadata metadata) {
        sendBroadcast(playerIntent(".action.ACTION_UPDATE_COVER_ART")
                .putExtra("value", metadata != null && metadata.artworkUrl != null ? metadata.artworkUrl : ""));
    }

    private void startForeground(RadioModel radio) {
        // Notification channels exist only from Android O; creating one again with an existing id
        // does not add another.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                    CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        // Id 1 is reused, so each call replaces the single notification.
        startForeground(1, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(radio.getName())
                .setContentText(getString(R.string.app_name))
                .setOngoing(true)
                .build());
    }

    private Intent playerIntent(String key) {
        // The action is prefixed with the package name and the intent is limited to this package,
        // so only this app's receivers get it.
        return new Intent(getPackageName() + ".action.ACTION_BROADCAST_PLAYER").setPackage(getPackageName())
                .putExtra("KEY_ACTION", key);
    }

    private void broadcast(String key, long value) {
        sendBroadcast(playerIntent(key).putExtra("value", value));
    }
}
