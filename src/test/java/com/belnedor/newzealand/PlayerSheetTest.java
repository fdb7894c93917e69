/*
 * Drives the main screen's mini player and its expandable full player through a real activity and
 * the player service. Each test starts from TestHost.device() and a built main activity with
 * frames paused, and time moves only through run, in 10 ms steps. serve performs one step, hands
 * any service start it made to the PlayerService and reports that start's action. shows reads one
 * player's name, info, play icon and loading state as a single string to compare.
 */
package com.belnedor.newzealand;

import static android.view.KeyEvent.*;
import static android.view.View.*;
import static com.belnedor.newzealand.TestHost.*;
import static com.newzealandradio.online.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.*;
import android.os.Bundle;
import android.view.*;
import android.widget.*;
import com.belnedor.newzealand.model.RadioModel;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.newzealandradio.online.R;
import java.util.ArrayList;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;
import unnamed.*;

@RunWith(RobolectricTestRunner.class)
public class PlayerSheetTest {
    /**
     * These are ids of the two player parts; find looks views up inside one part, since both hold
     * views such as tv_name and tv_info.
     */
    private static final int MINI = layout_small_player, FULL = fragment_drag_drop;
    private ActivityController<XMultiRadioMainActivity> controller;
    private XMultiRadioMainActivity activity;
    private ArrayList<RadioModel> radios;

    @Before
    public void open() {
        device();
        // These station objects are the ones handed to playRadio, so the tests read favorite and
        // metadata changes straight from them.
        radios = DataManager.getInstance(app()).getListRadios(2);
        controller = Robolectric.buildActivity(XMultiRadioMainActivity.class).setup().windowFocusChanged(true);
        activity = controller.get();
        ShadowChoreographer.setPaused(true);  // frames wait for run()
    }

    @Test
    public void sheetPeeksExpandsCollapses() {
        View player = activity.findViewById(layout_player);
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(player);
        assertEquals(GONE, player.getVisibility());
        // play(0, 0) still waits serve's 50 ms, short of PREPARE_MS (300), so the stream is still
        // preparing: loading shows and the pause icon does not; the next 300 ms finish
        // preparation.
        play(0, 0);
        assertEquals("Auckland Talk FM|news, talk|false|true", shows(MINI));
        run(PREPARE_MS);
        assertEquals("Auckland Talk FM|news, talk|true|false", shows(MINI));
        expand();
        // While expanded the sheet cannot be dragged; back collapses it, and dragging returns once
        // the second of animation time has passed.
        assertFalse(sheet.isDraggable());
        activity.onBackPressed();
        run(1000);
        assertTrue(sheet.isDraggable());
        expand();
        serve(() -> activity.sendServiceAction(".action.ACTION_STOP"));
        // Fifty ms after stop the sheet is still visible and is gone only after another second, so
        // hiding it is not immediate.
        assertEquals(VISIBLE, player.getVisibility());
        run(1000);
        assertEquals(GONE, player.getVisibility());
    }

    @Test
    public void fullPlayerWorks() {
        // 400 ms plus serve's 50 ms is past PREPARE_MS, so the station is playing before the sheet
        // expands.
        play(0, 400);
        expand();
        find(FULL, btn_favorite).performClick();
        assertTrue(radios.get(0).isFavorite());
        assertEquals("TOGGLE_PLAYBACK", serve(() -> find(FULL, btn_play).performClick()));
        assertEquals("Auckland Talk FM|news, talk|false|false", shows(FULL));
        // Next moves to the second station, which is still preparing after serve's 50 ms, so
        // loading shows.
        assertEquals("NEXT", serve(() -> find(FULL, btn_next).performClick()));
        assertEquals("Wellington Hits|pop, hits|false|true", shows(FULL));
        broadcast("BUFFERING", 40);
        assertEquals("Buffering 40%", text(FULL, tv_buffering));
    }

    @Test
    public void broadcastsShowInPlayers() {
        play(1, 400);
        radios.get(1).setMetaData("Artist - Song");
        // After UPDATE_INFO both players show the station's metadata in place of its genres.
        broadcast("UPDATE_INFO", -1);
        assertEquals(shows(MINI), shows(FULL));
        assertEquals("Wellington Hits|Artist - Song|true|false", shows(FULL));
        serve(() -> activity.sendServiceAction(".action.ACTION_UPDATE_SLEEP_MODE", 5));
        assertEquals("05:00", text(FULL, tv_sleep_timer));
        ShadowMediaPlayer media = shadowOf(PlayerManager.getInstance().getMediaPlayer());
        media.invokeCompletionListener();
        run(50);
        assertEquals("Wellington Hits|Radio ended|false|false", shows(FULL));
        // An error from the shadow player ends in a toast rather than a change of the player text.
        media.invokeErrorListener(1, 0);
        run(50);
        assertEquals("This station cannot be played now", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void keysFollowSheetAndPlayer() {
        play(0, 400);
        // The volume bar lives in the full player and is read even while the sheet is collapsed.
        SeekBar volume = (SeekBar) find(FULL, seek_volume);
        int level = volume.getProgress();
        // Collapsed, volume up starts no service and leaves the bar alone; once expanded, it
        // raises the progress by one.
        assertNull(key(KEYCODE_VOLUME_UP));
        assertEquals(level, volume.getProgress());
        expand();
        key(KEYCODE_VOLUME_UP);
        assertEquals(level + 1, volume.getProgress());
        // Play while playing and pause while paused start no service; only a key that changes
        // state sends TOGGLE_PLAYBACK, and PLAY_PAUSE sends it here too.
        assertNull(key(KEYCODE_MEDIA_PLAY));
        assertEquals("TOGGLE_PLAYBACK", key(KEYCODE_MEDIA_PAUSE));
        assertNull(key(KEYCODE_MEDIA_PAUSE));
        assertEquals("TOGGLE_PLAYBACK", key(KEYCODE_MEDIA_PLAY));
        assertEquals("TOGGLE_PLAYBACK", key(KEYCODE_MEDIA_PLAY_PAUSE));
        assertEquals("NEXT", key(KEYCODE_MEDIA_NEXT));
    }

    @Test
    public void lostNetworkPausesUntilBack() {
        play(0, 400);
        // The network is kept before going offline so the same one can be restored later.
        NetworkInfo online = activity.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        assertEquals("CONNECTION_LOST", serve(() -> network(null)));
        assertEquals("Auckland Talk FM|Radio ended|false|false", shows(MINI));
        // Offline, the play button starts no service and shows a toast instead.
        assertNull(serve(() -> find(MINI, btn_small_play).performClick()));
        assertEquals("Connect to the internet to play", ShadowToast.getTextOfLatestToast());
        assertEquals("TOGGLE_PLAYBACK", serve(() -> network(online)));
        assertEquals("Auckland Talk FM|news, talk|true|false", shows(MINI));
    }

    @Test
    public void recreationRestoresBarAndTitle() {
        play(2, 400);
        activity.openGenre(DataManager.getInstance(activity).getGenres().get(1));
        Bundle state = new Bundle();
        controller.saveInstanceState(state).pause().stop();
        // Activity.isChangingConfigurations() reports this field, so destroy runs as in a rotation
        // and not as a final close.
        ReflectionHelpers.setField(controller.get(), "mChangingConfigurations", true);  // as a configuration change does
        controller.destroy();
        controller = Robolectric.buildActivity(XMultiRadioMainActivity.class).setup(state);
        // Hands the new activity's service starts to the PlayerService, reusing the running
        // instance unless it stopped itself, before the bar is checked.
        runServices(50);
        activity = controller.windowFocusChanged(true).get();
        run(50);
        assertEquals("Pop", activity.getSupportActionBar().getTitle());
        assertEquals("Christchurch Rock|rock, classic rock|true|false", shows(MINI));
    }

    private void play(int index, long ms) {
        serve(() -> activity.playRadio(radios.get(index), radios));
        run(ms);
    }

    /**
     * Time moves in 10 ms steps, so ms is rounded up to a multiple of 10 (305 gives 310) and 0
     * runs nothing.
     */
    private static void run(long ms) {
        for (long time = 0; time < ms; time += 10) idle(10);
    }

    /**
     * It peeks before runServices takes the queued starts, so the intent is both handed to the
     * service and reported. Only the first start's action comes back, with .action.ACTION_ cut out
     * (.action.ACTION_NEXT gives NEXT), or null when the step started no service.
     */
    private static String serve(Runnable step) {
        step.run();
        Intent intent = shadowOf(app()).peekNextStartedService();
        runServices(0);
        run(50);
        return intent == null ? null : intent.getAction().replace(".action.ACTION_", "");
    }

    /**
     * Returns the action of the service start the key caused, or null when the activity started
     * none.
     */
    private String key(int code) {
        return serve(() -> activity.onKeyDown(code, new KeyEvent(ACTION_DOWN, code)));
    }

    /**
     * Tapping the mini player expands the sheet; the second of run covers the animation.
     */
    private void expand() {
        activity.findViewById(MINI).performClick();
        run(1000);
    }

    private void broadcast(String key, long value) {
        activity.sendBroadcast(new Intent(activity.getPackageName() + ".action.ACTION_BROADCAST_PLAYER")
                .putExtra("KEY_ACTION", ".action.ACTION_" + key).putExtra("value", value));
        run(50);
    }

    /**
     * Changes the network the shadow reports, then sends the connectivity broadcast so the
     * activity checks the network again.
     */
    private void network(NetworkInfo info) {
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        run(50);
    }

    /** Name|info|pause icon shown|loading shown. */
    private String shows(int part) {
        boolean mini = part == MINI;
        // Each player has its own ids for the play button and the loading view.
        ImageView play = (ImageView) find(part, mini ? btn_small_play : btn_play);
        return text(part, tv_name) + "|" + text(part, tv_info) + "|"
                + (shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.ic_pause_white_36dp) + "|"
                + (find(part, mini ? progress_loading : av_loading).getVisibility() == VISIBLE);
    }

    private String text(int part, int id) {
        return ((TextView) find(part, id)).getText().toString();
    }

    private View find(int part, int id) {
        return activity.findViewById(part).findViewById(id);
    }
}
