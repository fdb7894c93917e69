package com.belnedor.newzealand;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.belnedor.newzealand.model.RadioModel;
import com.belnedor.newzealand.model.UIConfigModel;
import com.newzealandradio.online.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.*;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import unnamed.ActivityMainBinding;
import unnamed.MediaInfo;
import unnamed.PlayerManager;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private final PlayerManager player = PlayerManager.getInstance();
    private Application app;
    private ActivityController<XSingleRadioMainActivity> controller;
    private ActivityMainBinding.PlayerContent view;
    private PlayerService service;
    private int style = 6;

    @Test
    public void playsShowsBufferingTogglesAndEnds() {
        launch(null, "");
        serve(0);
        assertEquals(View.VISIBLE, view.avLoading.getVisibility());
        MediaPlayer mediaPlayer = player.getMediaPlayer();
        ReflectionHelpers.<MediaPlayer.OnBufferingUpdateListener>getField(mediaPlayer, "mOnBufferingUpdateListener")
                .onBufferingUpdate(mediaPlayer, 40);
        serve(0);
        assertEquals("Buffering 40%", view.tvBuffering.getText().toString());
        serve(TestHost.PREPARE_MS);
        assertEquals("[LOADING=-1, BUFFERING=40, DIMINISH_LOADING=-1, PLAY=-1]", sent());
        assertPlaying(true);
        assertEquals(R.drawable.ic_big_circle_img_default, shadowOf(view.ivCover.getDrawable()).getCreatedFromResId());
        assertEquals("Station 1", shadowOf(shadowOf(service).getLastForegroundNotification()).getContentTitle());
        view.vsPlay.performClick();
        serve(0);
        assertPlaying(false);
        view.vsPlay.performClick();
        serve(0);
        assertPlaying(true);
        shadowOf(mediaPlayer).invokeCompletionListener();
        serve(0);
        assertEquals("Radio ended", view.tvTitle.getText().toString());
        assertEquals("[PAUSE=-1, PLAY=-1, COMPLETE=-1, STOP=-1]", sent());
        assertPlaying(false);
        assertTrue(shadowOf(service).isStoppedBySelf() && shadowOf(service).isForegroundStopped());
        assertNull(player.getCurrentRadio());
    }

    @Test
    public void togglesNotPreparedMovesWrappingAndSurvivesConnectionLoss() {
        launch(null, "", "", "");
        shadowOf(app).clearStartedServices();
        String names = "";
        for (String action : new String[]{"TOGGLE_PLAYBACK", "PREVIOUS", "NEXT", "CONNECTION_LOST"}) {
            controller.get().sendServiceAction(".action.ACTION_" + action);
            serve(TestHost.PREPARE_MS);
            names += player.getCurrentRadio().getName().charAt(8);
        }
        assertEquals("1311", names);
        assertTrue(player.isPrepared() && !player.isPlaying());
        controller.get().sendServiceAction(".action.ACTION_TOGGLE_PLAYBACK");
        serve(0);
        assertTrue(player.isPlaying());
        String play = "LOADING=-1, DIMINISH_LOADING=-1, PLAY=-1";
        assertEquals("[" + play + ", RESET_INFO=-1, " + play + ", RESET_INFO=-1, " + play + ", CONNECTION_LOST=-1, PLAY=-1]", sent());
    }

    @Test
    public void errorMessagesOnlineAndOffline() {
        ConnectivityManager connectivity = TestHost.app().getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        launch(null, "");
        assertEquals("Connect to the internet to play", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        view.vsPlay.performClick();
        serve(TestHost.PREPARE_MS);
        shadowOf(player.getMediaPlayer()).invokeErrorListener(1, 0);
        serve(0);
        assertEquals("This station cannot be played now", ShadowToast.getTextOfLatestToast());
        assertPlaying(false);
        assertNull(player.getCurrentRadio());
        shadowOf(connectivity).setActiveNetworkInfo(null);
        RadioModel radio = DataManager.getInstance(app).getSingleRadio();
        ShadowMediaPlayer.addException(DataSource.toDataSource(radio.getLinkRadio()), new IOException("offline"));
        controller.get().playModel(radio);
        serve(0);
        assertEquals("Connect to the internet to play", ShadowToast.getTextOfLatestToast());
        assertEquals("[LOADING=-1, DIMINISH_LOADING=-1, PLAY=-1, ERROR=-1, LOADING=-1, ERROR=-1]", sent());
    }

    @Test
    public void icyMetadataSetsTitleArtistAndCover() throws Exception {
        CountDownLatch next = new CountDownLatch(1);
        List<String> request = new CopyOnWriteArrayList<>();
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> icy(server, request, next)).start();
            launch("http://127.0.0.1:" + server.getLocalPort() + "/", "");
            serve(TestHost.PREPARE_MS);
            waitFor(() -> glideModel().contains("a.png"));
            assertTrue(request.contains("Icy-MetaData: 1"));
            assertEquals("[LOADING=-1, DIMINISH_LOADING=-1, PLAY=-1, UPDATE_COVER_ART='http://127.0.0.1:1/a.png']", sent());
            assertEquals("Station 1 tags 1", view.tvTitle.getText() + " " + view.tvQuote.getText());
            next.countDown();
            waitFor(() -> glideModel().contains("b.png"));
            assertEquals("Title Artist", view.tvTitle.getText() + " " + view.tvQuote.getText());
            assertEquals("Artist - Title", player.getCurrentRadio().getMetaData());
            assertEquals("[UPDATE_INFO=-1, UPDATE_COVER_ART='http://127.0.0.1:1/b.png']", sent());
            assertTrue(glideModel().contains("b.png"));
            controller.destroy();
            serve(0);
        }
    }

    @Test
    public void sleepTimerCountsDownHidesWhenOffAndStopsAtZero() {
        launch(null, "");
        serve(TestHost.PREPARE_MS);
        chooseSleep(1);
        assertEquals("05:00", view.tvSleepTimer.getText().toString());
        serve(1000);
        assertEquals("04:59", view.tvSleepTimer.getText().toString());
        chooseSleep(0);
        assertEquals(View.INVISIBLE, view.tvSleepTimer.getVisibility());
        chooseSleep(1);
        assertEquals(View.VISIBLE, view.tvSleepTimer.getVisibility());
        serve(5 * 60000);
        assertPlaying(false);
        assertEquals(View.INVISIBLE, view.tvSleepTimer.getVisibility());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(player.getCurrentRadio());
    }

    @Test
    public void keysToggleAndSetClampedVolumeWithRectangleCoverThatDoesNotSpin() throws Exception {
        style = 1;
        launch(null, "");
        serve(TestHost.PREPARE_MS);
        assertEquals(R.drawable.ic_big_rect_img_default, shadowOf(view.ivCover.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_pause_white_36dp, shadowOf(view.vsPlay.getDrawable()).getCreatedFromResId());
        assertNull(view.ivCover.getAnimation());
        sent();
        for (int code : new int[]{KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent.KEYCODE_MEDIA_PAUSE, KeyEvent.KEYCODE_MEDIA_PLAY,
                KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE}) {
            key(code);
            serve(0);
        }
        assertEquals("[PAUSE=-1, PLAY=-1, PAUSE=-1]", sent());
        AudioManager audio = app.getSystemService(AudioManager.class);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        for (int[] step : new int[][]{{max, KeyEvent.KEYCODE_VOLUME_UP, max}, {0, KeyEvent.KEYCODE_VOLUME_DOWN, 0}, {4, KeyEvent.KEYCODE_VOLUME_UP, 5}}) {
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, step[0], 0);
            assertTrue(key(step[1]));
            assertEquals(step[2], audio.getStreamVolume(AudioManager.STREAM_MUSIC));
            assertEquals(step[2], view.vsVolume.getProgress());
        }
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        controller.pause().resume();
        assertEquals(3, view.vsVolume.getProgress());
    }

    @Test
    public void recreationResyncsFromPlayerManagerAndCoverPrefersMetadata() {
        launch(null, "http://127.0.0.1:1/art.png");
        serve(TestHost.PREPARE_MS);
        assertTrue(glideModel().contains("art.png"));
        player.setCurrentMetadata(MediaInfo.parse("StreamTitle='A - T';StreamUrl='http://127.0.0.1:1/c.png';"));
        Bundle state = new Bundle();
        controller.saveInstanceState(state).pause().stop().destroy();
        controller = Robolectric.buildActivity(XSingleRadioMainActivity.class).setup(state);
        view = controller.get().binding.playerContent;
        assertPlaying(true);
        assertEquals("T A", view.tvTitle.getText() + " " + view.tvQuote.getText());
        assertTrue(glideModel().contains("c.png"));
    }

    private static void icy(ServerSocket server, List<String> request, CountDownLatch next) {
        try (Socket socket = server.accept()) {
            socket.setSoTimeout(5000);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            for (String line; (line = in.readLine()) != null && !line.isEmpty(); ) request.add(line);
            OutputStream out = socket.getOutputStream();
            out.write("HTTP/1.0 200 OK\r\nicy-metaint: 4\r\n\r\n".getBytes());
            out.write(block("StreamUrl='http://127.0.0.1:1/a.png';"));
            next.await(5, TimeUnit.SECONDS);
            out.write(block("StreamTitle='Artist - Title';StreamUrl='http://127.0.0.1:1/b.png';"));
            socket.getInputStream().read();
        } catch (Exception ignored) {
        }
    }

    private static byte[] block(String text) {
        byte[] bytes = new byte[5 + (text.length() + 15) / 16 * 16];
        bytes[4] = (byte) ((text.length() + 15) / 16);
        System.arraycopy(text.getBytes(StandardCharsets.UTF_8), 0, bytes, 5, text.length());
        return bytes;
    }

    private void launch(String link, String... arts) {
        ShadowChoreographer.setPaused(true);
        TestHost.device();
        app = TestHost.app();
        List<RadioModel> radios = DataManager.getInstance(app).getListRadios(2);
        radios.clear();
        try {
            ReflectionHelpers.setField(DataManager.getInstance(app), "uiConfigModel", new UIConfigModel(new JSONObject().put("ui_player", style)));
            for (int i = 1; i <= arts.length; i++) {
                String url = link != null ? link : "http://127.0.0.1:1/stream" + i;
                radios.add(new RadioModel(new JSONObject().put("id", i).put("name", "Station " + i).put("tags", "tags " + i)
                        .put("art", arts[i - 1]).put("link_radio", url)));
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3600000, TestHost.PREPARE_MS));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        controller = Robolectric.buildActivity(XSingleRadioMainActivity.class).setup();
        view = controller.get().binding.playerContent;
    }

    /** Hands the recorded service starts to one service instance, as a device does until it stops itself. */
    private void serve(long ms) {
        do {
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
                if (service == null || shadowOf(service).isStoppedBySelf()) {
                    service = Robolectric.buildService(PlayerService.class).create().get();
                }
                service.onStartCommand(intent, 0, 1);
            }
            TestHost.idle(ms);
            TestHost.idle(50);
            ms = 0;
        } while (shadowOf(app).peekNextStartedService() != null);
    }

    private boolean key(int code) {
        return controller.get().onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    private void chooseSleep(int item) {
        controller.get().showSleepTimerDialog();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        serve(0);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            TestHost.idle(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private String glideModel() {
        return String.valueOf(view.ivCover.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag));
    }

    private String sent() {
        List<String> keys = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (!intent.getAction().equals(app.getPackageName() + ".action.ACTION_BROADCAST_PLAYER")) continue;
            Object value = intent.getExtras().get("value");
            keys.add(intent.getStringExtra("KEY_ACTION").substring(15) + (value instanceof Long ? "=" + value : "='" + value + "'"));
        }
        shadowOf(app).clearBroadcastIntents();
        return keys.toString();
    }

    private void assertPlaying(boolean playing) {
        assertEquals(playing ? R.drawable.ic_pause_white_36dp : R.drawable.ic_play_arrow_white_36dp,
                shadowOf(view.vsPlay.getDrawable()).getCreatedFromResId());
        assertEquals(playing, view.ivCover.getAnimation() != null);
    }
}
