/*
 * Robolectric tests of the single-station player together with its service. launch replaces
 * DataManager's station list with generated stations and registers each URL with
 * ShadowMediaPlayer, so preparing takes PREPARE_MS. serve runs the services for a given time and
 * idles. sent drains the broadcasts into one compact string of actions, and assertPlaying reads
 * the play button icon and the cover animation.
 */
package com.belnedor.newzealand;

import static android.view.KeyEvent.*;
import static com.belnedor.newzealand.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.*;
import android.net.ConnectivityManager;
import android.view.*;
import androidx.appcompat.app.AlertDialog;
import com.belnedor.newzealand.model.RadioModel;
import com.newzealandradio.online.R;
import java.net.*;
import java.util.*;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import unnamed.*;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private final PlayerManager player = PlayerManager.getInstance();
    private ActivityController<XSingleRadioMainActivity> controller;
    private ActivityMainBinding.PlayerContent view;
    private PlayerService service;

    @Test
    public void playsBuffersTogglesAndSleepsToStop() throws Exception {
        // One station, with no cover art.
        launch("", "");
        serve(0);
        assertEquals(View.VISIBLE, view.avLoading.getVisibility());
        // The private buffering listener is fetched by reflection and fed 40 percent, as the
        // MediaPlayer would report it.
        org.robolectric.util.ReflectionHelpers.<MediaPlayer.OnBufferingUpdateListener>getField(player.getMediaPlayer(),
                "mOnBufferingUpdateListener").onBufferingUpdate(null, 40);
        serve(0);
        assertEquals("Buffering 40%", view.tvBuffering.getText().toString());
        serve(PREPARE_MS);
        assertPlaying(true);
        assertEquals("Station 1", shadowOf(shadowOf(service).getLastForegroundNotification()).getContentTitle());
        view.vsPlay.performClick();
        serve(0);
        assertPlaying(false);
        view.vsPlay.performClick();
        serve(0);
        assertEquals("[LOADING, BUFFERING=40, DIMINISH_LOADING, PLAY, PAUSE, PLAY, UPDATE_INFO, UPDATE_COVER_ART='']", sent());
        String shown = "";
        for (int item : new int[]{1, 0, 1}) {
            // Options 1, 0 and 1 in turn. One second after option 1, the timer shows 04:59, so it
            // started at five minutes. Option 0 turns it off and hides it, and option 1 starts it
            // again. Running five more minutes lets it expire, which stops playback, stops the
            // service and clears the station.
            controller.get().showSleepTimerDialog();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
            serve(1000);
            shown += view.tvSleepTimer.getText() + " " + view.tvSleepTimer.isShown() + " ";
        }
        serve(5 * 60000);
        assertEquals("04:59 true 00:00 false 04:59 true ", shown);
        assertPlaying(false);
        assertTrue(shadowOf(service).isStoppedBySelf() && player.getCurrentRadio() == null);
    }

    @Test
    public void movesWrapsResumesErrsAndStartsOffline() throws Exception {
        launch("", "", "", "");
        String names = "";
        // Index 8 of "Station N" is N. With three stations, toggle plays 1, previous wraps from
        // index 0 to floorMod(-1, 3) = 2, which is Station 3, and next wraps back to 1. Connection
        // lost stops it, and toggle resumes it.
        for (String action : new String[]{"TOGGLE_PLAYBACK", "PREVIOUS", "NEXT", "CONNECTION_LOST", "TOGGLE_PLAYBACK"}) {
            controller.get().sendServiceAction(".action.ACTION_" + action);
            serve(PREPARE_MS);
            names += player.getCurrentRadio().getName().charAt(8) + (player.isPlaying() ? "+" : "-");
        }
        assertEquals("1+3+1+1-1+", names);
        // A player error gives the toast and a final ERROR broadcast.
        shadowOf(player.getMediaPlayer()).invokeErrorListener(1, 0);
        serve(0);
        assertEquals("This station cannot be played now", ShadowToast.getTextOfLatestToast());
        assertTrue(sent().matches(".*RESET_INFO.*CONNECTION_LOST, PLAY, UPDATE_INFO, UPDATE_COVER_ART='', ERROR]"));
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // Started offline, the screen shows the connect toast at once.
        Robolectric.setupActivity(XSingleRadioMainActivity.class);
        assertEquals("Connect to the internet to play", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void icyMetadataThenRadioEnded() throws Exception {
        // A one-shot loopback server on a free port waits for the Icy-MetaData request header. It
        // then sends metaint 4 and three blocks: four audio bytes, a length byte of 1 (16 bytes)
        // or 3 (48 bytes), and text padded with spaces, which MediaInfo trims. The final read
        // holds the socket open until the client closes it.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket socket = server.accept()) {
                    socket.setSoTimeout(5000);
                    Scanner in = new Scanner(socket.getInputStream());
                    while (!in.nextLine().equals("Icy-MetaData: 1")) ;
                    socket.getOutputStream().write(String.format("HTTP/1.0 200 OK\r\nicy-metaint: 4\r\n\r\n....\1%-16s....\1%-16s....\3%-48s",
                            "StreamUrl='a';", "StreamTitle='E';", "StreamTitle='A - T';StreamUrl='b';").getBytes());
                    socket.getInputStream().read();
                } catch (Exception ignored) {
                }
            }).start();
            launch("http://127.0.0.1:" + server.getLocalPort(), "");
            serve(PREPARE_MS);
            // Polls up to 100 times until the cover shows url b, meaning the third block has been
            // applied.
            for (int i = 0; i < 100 && !cover().contains("model=b,"); i++, idle(20)) Thread.sleep(50);
            assertEquals("T A", view.tvTitle.getText() + " " + view.tvQuote.getText());
            // Completion shows "Radio ended" and broadcasts COMPLETE and then STOP.
            shadowOf(player.getMediaPlayer()).invokeCompletionListener();
            serve(0);
            serve(0);
            assertEquals("Radio ended", view.tvTitle.getText().toString());
            assertEquals("[LOADING, DIMINISH_LOADING, PLAY, UPDATE_COVER_ART='a', UPDATE_INFO, UPDATE_COVER_ART='', UPDATE_INFO, UPDATE_COVER_ART='b', COMPLETE, STOP]", sent());
        }
    }

    @Test
    public void keysAndRecreation() throws Exception {
        // The art URL points at a closed port, so only the requested address is checked. sent is
        // called once to drop the broadcasts from starting.
        launch("", "http://127.0.0.1:1/art.png");
        serve(PREPARE_MS);
        assertTrue(cover().contains("art.png"));
        sent();
        for (int code : new int[]{KEYCODE_MEDIA_PAUSE, KEYCODE_MEDIA_PLAY, KEYCODE_MEDIA_PLAY_PAUSE, KEYCODE_MEDIA_PLAY_PAUSE}) {
            controller.get().onKeyDown(code, new KeyEvent(ACTION_DOWN, code));
            serve(0);
        }
        assertEquals("[PAUSE, PLAY, UPDATE_INFO, UPDATE_COVER_ART='', PAUSE, PLAY, UPDATE_INFO, UPDATE_COVER_ART='']", sent());
        var audio = app().getSystemService(AudioManager.class);
        // Pausing and resuming syncs the bar to the stream volume of 3; each volume key then moves
        // both the stream and the bar by one.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        controller.pause().resume();
        String volumes = view.vsVolume.getProgress() + " ";
        for (int code : new int[]{KEYCODE_VOLUME_UP, KEYCODE_VOLUME_DOWN}) {
            controller.get().onKeyDown(code, null);
            volumes += audio.getStreamVolume(AudioManager.STREAM_MUSIC) + "/" + view.vsVolume.getProgress() + " ";
        }
        assertEquals("3 4/4 3/3 ", volumes);
        // Metadata is set directly so the recreated screen can be checked for cover url c after
        // saved state is restored.
        player.setCurrentMetadata(MediaInfo.parse("StreamTitle='A - T';StreamUrl='c';"));
        var state = new android.os.Bundle();
        controller.saveInstanceState(state).pause().stop();
        ReflectionHelpers.setField(controller.get(), "mChangingConfigurations", true);  // as a configuration change does
        controller.destroy();
        controller = Robolectric.buildActivity(XSingleRadioMainActivity.class).setup(state);
        serve(0);
        view = controller.get().binding.playerContent;
        assertPlaying(true);
        assertTrue(cover().contains("model=c,"));
    }

    /**
     * Each art entry makes one station, with ids and names from 1 up. An empty link gives each
     * station its own unreachable URL ending in its number; otherwise all stations share the link.
     * Each URL is registered as one hour long, with preparation taking PREPARE_MS.
     */
    private void launch(String link, String... art) throws Exception {
        // Pausing the shadow Choreographer ties frame callbacks to the clock that serve and idle
        // advance.
        ShadowChoreographer.setPaused(true);
        device();
        var radios = DataManager.getInstance(app()).getListRadios(2);
        radios.clear();
        for (int i = 1; i <= art.length; i++) {
            String url = link.isEmpty() ? "http://127.0.0.1:1/" + i : link;
            radios.add(new RadioModel(new JSONObject(String.format("{id:%d,name:'Station %1$d',art:'%s',link_radio:'%s'}", i, art[i - 1], url))));
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3600000, PREPARE_MS));
        }
        controller = Robolectric.buildActivity(XSingleRadioMainActivity.class).setup();
        view = controller.get().binding.playerContent;
    }

    /**
     * Keeps the latest service so that foreground and stop checks can read it.
     */
    private void serve(long ms) {
        service = runServices(ms);
        idle(50);
    }

    private String cover() {
        return String.valueOf(view.ivCover.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag));
    }

    /**
     * Drops the first 15 characters of each action. A value of -1L adds nothing, a Long adds
     * =value and anything else adds a quoted value. Clearing afterwards makes each call report
     * only what came since the last one.
     */
    private String sent() {
        List<String> keys = new ArrayList<>();
        for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
            Object value = intent.getExtras().get("value");
            keys.add(intent.getStringExtra("KEY_ACTION").substring(15) + (value.equals(-1L) ? "" : value instanceof Long ? "=" + value : "='" + value + "'"));
        }
        shadowOf(app()).clearBroadcastIntents();
        return keys.toString();
    }

    /**
     * Playing means the pause icon is shown and the cover has an animation.
     */
    private void assertPlaying(boolean playing) {
        assertEquals(playing ? R.drawable.ic_pause_white_36dp : R.drawable.ic_play_arrow_white_36dp,
                shadowOf(view.vsPlay.getDrawable()).getCreatedFromResId());
        assertEquals(playing, view.ivCover.getAnimation() != null);
    }
}
