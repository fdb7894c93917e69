package com.belnedor.newzealand;

import static android.media.AudioManager.STREAM_MUSIC;
import static android.view.KeyEvent.*;
import static com.belnedor.newzealand.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.*;
import android.net.ConnectivityManager;
import android.os.Bundle;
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
import unnamed.*;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
  private final PlayerManager player = PlayerManager.getInstance();
  private ActivityController<XSingleRadioMainActivity> controller;
  private ActivityMainBinding.PlayerContent view;
  private PlayerService service;

  @Test
  public void playsBuffersTogglesAndSleepTimerCountsDownHidesAndStopsAtZero() throws Exception {
    launch("", "");
    assertEquals(View.VISIBLE, view.avLoading.getVisibility());
    MediaPlayer media = player.getMediaPlayer();
    org.robolectric.util.ReflectionHelpers.<MediaPlayer.OnBufferingUpdateListener>getField(media,
        "mOnBufferingUpdateListener").onBufferingUpdate(media, 40);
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
    assertEquals("[LOADING=-1, BUFFERING=40, DIMINISH_LOADING=-1, PLAY=-1, PAUSE=-1, PLAY=-1]", sent());
    String shown = "";
    for (int item : new int[]{1, 0, 1}) {
      controller.get().showSleepTimerDialog();
      ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
      serve(1000);
      shown += view.tvSleepTimer.getText() + (view.tvSleepTimer.getVisibility() == View.VISIBLE ? " " : "(hidden) ");
    }
    serve(5 * 60000);
    assertEquals("04:59 00:00(hidden) 04:59 ", shown);
    assertPlaying(false);
    assertEquals(View.INVISIBLE, view.tvSleepTimer.getVisibility());
    assertTrue(shadowOf(service).isStoppedBySelf() && shadowOf(service).isForegroundStopped() && player.getCurrentRadio() == null);
  }

  @Test
  public void togglesUnpreparedMovesWrappingResumesAfterConnectionLossAndEndsOnCompletion() throws Exception {
    launch("", "", "", "");
    String names = "";
    for (String action : new String[]{"TOGGLE_PLAYBACK", "PREVIOUS", "NEXT", "CONNECTION_LOST", "TOGGLE_PLAYBACK"}) {
      controller.get().sendServiceAction(".action.ACTION_" + action);
      serve(PREPARE_MS);
      names += player.getCurrentRadio().getName().charAt(8) + (player.isPlaying() ? "+" : "-");
    }
    assertEquals("1+3+1+1-1+", names);
    shadowOf(player.getMediaPlayer()).invokeCompletionListener();
    serve(0);
    assertEquals("Radio ended", view.tvTitle.getText().toString());
    assertTrue(sent().endsWith("RESET_INFO=-1, LOADING=-1, DIMINISH_LOADING=-1, PLAY=-1, CONNECTION_LOST=-1, PLAY=-1, COMPLETE=-1, STOP=-1]"));
  }

  @Test
  public void offlineStartAsksToConnectAndPlayerErrorShowsPlayError() throws Exception {
    var connectivity = app().getSystemService(ConnectivityManager.class);
    var network = connectivity.getActiveNetworkInfo();
    shadowOf(connectivity).setActiveNetworkInfo(null);
    launch("", "");
    assertEquals("Connect to the internet to play", ShadowToast.getTextOfLatestToast());
    shadowOf(connectivity).setActiveNetworkInfo(network);
    view.vsPlay.performClick();
    serve(PREPARE_MS);
    shadowOf(player.getMediaPlayer()).invokeErrorListener(1, 0);
    serve(0);
    assertEquals("This station cannot be played now", ShadowToast.getTextOfLatestToast());
    assertEquals("[LOADING=-1, DIMINISH_LOADING=-1, PLAY=-1, ERROR=-1]", sent());
    assertPlaying(false);
    assertNull(player.getCurrentRadio());
  }

  @Test
  public void icyMetadataSetsTitleArtistAndCoverAndABlockWithoutTitleOnlyTheCover() throws Exception {
    try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      new Thread(() -> {
        try (Socket socket = server.accept()) {
          socket.setSoTimeout(5000);
          Scanner in = new Scanner(socket.getInputStream());
          while (!in.nextLine().equals("Icy-MetaData: 1")) ;
          socket.getOutputStream().write(String.format("HTTP/1.0 200 OK\r\nicy-metaint: 4\r\n\r\n....\1%-16s....\3%-48s",
              "StreamUrl='a';", "StreamTitle='Artist - Title';StreamUrl='b';").getBytes());
          socket.getInputStream().read();
        } catch (Exception ignored) {
        }
      }).start();
      launch("http://127.0.0.1:" + server.getLocalPort(), "");
      serve(PREPARE_MS);
      for (int i = 0; i < 100 && !cover().contains("model=b,"); i++) {
        Thread.sleep(50);
        idle(20);
      }
      assertEquals("Title Artist", view.tvTitle.getText() + " " + view.tvQuote.getText());
      assertEquals("Artist - Title", player.getCurrentRadio().getMetaData());
      assertEquals("[LOADING=-1, DIMINISH_LOADING=-1, PLAY=-1, UPDATE_COVER_ART='a', UPDATE_INFO=-1, UPDATE_COVER_ART='b']", sent());
      controller.destroy();
      serve(0);
    }
  }

  @Test
  public void mediaAndVolumeKeysThenRecreationResyncsFromPlayerManager() throws Exception {
    launch("", "http://127.0.0.1:1/art.png");
    serve(PREPARE_MS);
    assertTrue(cover().contains("art.png"));
    sent();
    for (int code : new int[]{KEYCODE_MEDIA_PLAY, KEYCODE_MEDIA_PAUSE, KEYCODE_MEDIA_PLAY, KEYCODE_MEDIA_PLAY_PAUSE, KEYCODE_MEDIA_PLAY_PAUSE}) {
      controller.get().onKeyDown(code, new KeyEvent(ACTION_DOWN, code));
      serve(0);
    }
    assertEquals("[PAUSE=-1, PLAY=-1, PAUSE=-1, PLAY=-1]", sent());
    AudioManager audio = app().getSystemService(AudioManager.class);
    int max = audio.getStreamMaxVolume(STREAM_MUSIC);
    String volumes = "";
    for (int[] step : new int[][]{{max, KEYCODE_VOLUME_UP}, {0, KEYCODE_VOLUME_DOWN}}) {
      audio.setStreamVolume(STREAM_MUSIC, step[0], 0);
      controller.get().onKeyDown(step[1], null);
      volumes += audio.getStreamVolume(STREAM_MUSIC) + "/" + view.vsVolume.getProgress() + " ";
    }
    audio.setStreamVolume(STREAM_MUSIC, 3, 0);
    controller.pause().resume();
    assertEquals(max + "/" + max + " 0/0 3", volumes + view.vsVolume.getProgress());
    player.setCurrentMetadata(MediaInfo.parse("StreamTitle='A - T';StreamUrl='c';"));
    Bundle state = new Bundle();
    controller.saveInstanceState(state).pause().stop().destroy();
    controller = Robolectric.buildActivity(XSingleRadioMainActivity.class).setup(state);
    view = controller.get().binding.playerContent;
    assertPlaying(true);
    assertEquals("T", view.tvTitle.getText().toString());
    assertTrue(cover().contains("model=c,"));
  }

  /** The single-station screen on "Station 1".. with these arts, playable for an hour, once PLAY reached the service. */
  private void launch(String link, String... art) throws Exception {
    ShadowChoreographer.setPaused(true);
    device();
    List<RadioModel> radios = DataManager.getInstance(app()).getListRadios(2);
    radios.clear();
    for (int i = 1; i <= art.length; i++) {
      String url = link.isEmpty() ? "http://127.0.0.1:1/" + i : link;
      radios.add(new RadioModel(new JSONObject(String.format("{id:%d,name:'Station %1$d',art:'%s',link_radio:'%s'}", i, art[i - 1], url))));
      ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3600000, PREPARE_MS));
    }
    controller = Robolectric.buildActivity(XSingleRadioMainActivity.class).setup();
    view = controller.get().binding.playerContent;
    serve(0);
  }

  /** One service instance takes the recorded starts, as on a device, until it stops itself. */
  private void serve(long ms) {
    do {
      for (Intent intent; (intent = shadowOf(app()).getNextStartedService()) != null; ) {
        if (service == null || shadowOf(service).isStoppedBySelf()) service = Robolectric.setupService(PlayerService.class);
        service.onStartCommand(intent, 0, 1);
      }
      idle(ms);
      idle(50);
      ms = 0;
    } while (shadowOf(app()).peekNextStartedService() != null);
  }

  private String cover() {
    return String.valueOf(view.ivCover.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag));
  }

  /** The player broadcasts so far, as KEY=long or KEY='string'. */
  private String sent() {
    List<String> keys = new ArrayList<>();
    for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
      Object value = intent.getExtras().get("value");
      keys.add(intent.getAction().replace(app().getPackageName() + ".action.ACTION_BROADCAST_PLAYER", "")
          + intent.getStringExtra("KEY_ACTION").substring(15) + (value instanceof Long ? "=" + value : "='" + value + "'"));
    }
    shadowOf(app()).clearBroadcastIntents();
    return keys.toString();
  }

  private void assertPlaying(boolean playing) {
    assertEquals(playing ? R.drawable.ic_pause_white_36dp : R.drawable.ic_play_arrow_white_36dp,
        shadowOf(view.vsPlay.getDrawable()).getCreatedFromResId());
    assertEquals(playing, view.ivCover.getAnimation() != null);
  }
}
