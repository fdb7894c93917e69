/*
 * Acts as the device for the Robolectric tests, which call device() first to reset the static
 * playServicesResult and player service along with the player and permissions. After that, idle
 * advances the paused main looper's clock. followActivity turns a recorded activity start into a
 * running activity. runServices routes recorded service starts into a single PlayerService, and
 * texts gathers what the screen shows.
 */
package com.belnedor.newzealand;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnedor.newzealand.model.RadioModel;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.List;

import unnamed.PlayerManager;

/** Plays the device's part for the tests and the start example. */
public final class TestHost {
    public static final int PREPARE_MS = 300;
    /**
     * 0 is ConnectionResult.SUCCESS; tests set other codes before building the splash.
     */
    public static int playServicesResult = 0;
    /**
     * This is the one PlayerService that runServices feeds, kept until it stops itself or device()
     * clears it.
     */
    private static PlayerService service;

    /** The device's Play services, answering with playServicesResult. */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServices {
        @Implementation
        public int isGooglePlayServicesAvailable(Context context) {
            return playServicesResult;
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A fresh player, Play services present, permission granted, every bundled stream playable. */
    public static void device() {
        playServicesResult = 0;
        service = null;
        // PlayerManager is a static singleton, so its player and playlist from an earlier test are
        // dropped here.
        PlayerManager.getInstance().release();
        PlayerManager.getInstance().setPlaylist(null);
        shadowOf(app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        for (RadioModel radio : DataManager.getInstance(app()).getListRadios(2)) {
            // Each station's stream link is registered with ShadowMediaPlayer as one hour long and
            // taking PREPARE_MS to prepare.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(radio.getLinkRadio()),
                    new ShadowMediaPlayer.MediaInfo(3_600_000, PREPARE_MS));
        }
    }

    public static void idle(long ms) {
        // Runs the main-looper tasks due within ms of fake time; 0 runs only those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Builds the activity the last step started, as the system would. */
    @SuppressWarnings("unchecked")
    public static <A extends Activity> ActivityController<A> followActivity() throws ClassNotFoundException {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        // Throws a NullPointerException if the last step started no activity.
        Class<A> cls = (Class<A>) Class.forName(intent.getComponent().getClassName());
        // Built with the recorded intent so its extras reach the new activity.
        ActivityController<A> controller = Robolectric.buildActivity(cls, intent).setup();
        controller.windowFocusChanged(true);
        idle(0);
        return controller;
    }

    /**
     * Hands every service start recorded so far to the player service, one instance until it stops
     * itself, as on a device; then lets time pass.
     */
    public static PlayerService runServices(long ms) {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            // setupService runs onCreate; a self-stopped instance is replaced, as the system would
            // create a new one. Every start goes in with start id 1.
            if (service == null || shadowOf(service).isStoppedBySelf()) service = Robolectric.setupService(PlayerService.class);
            service.onStartCommand(intent, 0, 1);
        }
        idle(ms);
        return service;
    }

    public static void texts(View view, List<String> out) {
        // Invisible and gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
