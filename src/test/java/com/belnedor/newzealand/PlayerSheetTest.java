package com.belnedor.newzealand;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belnedor.newzealand.model.RadioModel;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.newzealandradio.online.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;

import unnamed.AppUtils;
import unnamed.PlayerManager;

@RunWith(RobolectricTestRunner.class)
public class PlayerSheetTest {
    private ActivityController<XMultiRadioMainActivity> controller;
    private XMultiRadioMainActivity activity;
    private ArrayList<RadioModel> radios;
    private BottomSheetBehavior<View> sheet;

    @Before
    public void openScreen() {
        TestHost.device();
        radios = DataManager.getInstance(TestHost.app()).getListRadios(2);
        for (RadioModel radio : radios) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(radio.getLinkRadio()),
                    new ShadowMediaPlayer.MediaInfo(3_600_000, TestHost.PREPARE_MS));
        }
        controller = Robolectric.buildActivity(XMultiRadioMainActivity.class).setup();
        controller.windowFocusChanged(true);
        ShadowChoreographer.setPaused(true);
        activity = controller.get();
        sheet = BottomSheetBehavior.from(activity.findViewById(R.id.layout_player));
    }

    private void play(int index) {
        activity.playRadio(radios.get(index), radios);
        serve();
    }

    private static void run(long ms) {
        for (long time = 0; time < ms; time += 10) TestHost.idle(10);
    }

    private static void serve() {
        TestHost.runServices(0);
        run(50);
    }

    private View mini(int id) {
        return activity.findViewById(R.id.layout_small_player).findViewById(id);
    }

    private View full(int id) {
        return activity.findViewById(R.id.fragment_drag_drop).findViewById(id);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static int icon(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    private String served() {
        Intent intent = shadowOf(TestHost.app()).peekNextStartedService();
        serve();
        return intent == null ? null : intent.getAction();
    }

    private void expand() {
        mini(R.id.layout_small_player).performClick();
        run(1000);
    }

    @Test
    public void sheetIsHiddenUntilPlaybackThenPeeksExpandsAndCollapses() {
        View player = activity.findViewById(R.id.layout_player);
        assertEquals(View.GONE, player.getVisibility());
        play(0);
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals("Auckland Talk FM", text(mini(R.id.tv_name)));
        assertEquals(View.VISIBLE, mini(R.id.progress_loading).getVisibility());
        assertEquals(View.INVISIBLE, mini(R.id.btn_small_play).getVisibility());
        run(TestHost.PREPARE_MS);
        assertEquals(View.GONE, mini(R.id.progress_loading).getVisibility());
        assertEquals(R.drawable.ic_pause_white_36dp, icon(mini(R.id.btn_small_play)));
        expand();
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());
        assertFalse(sheet.isDraggable());
        assertEquals(View.GONE, mini(R.id.layout_small_player).getVisibility());
        assertEquals(1f, activity.findViewById(R.id.layout_drag_drop).getAlpha(), 0f);
        activity.onBackPressed();
        run(1000);
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());
        assertTrue(sheet.isDraggable());
        assertEquals(1f, mini(R.id.layout_small_player).getAlpha(), 0f);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.layout_drag_drop).getVisibility());
        expand();
        activity.sendServiceAction(".action.ACTION_STOP");
        serve();
        assertEquals(View.VISIBLE, player.getVisibility());
        run(1000);
        assertEquals(View.GONE, player.getVisibility());
    }

    @Test
    public void fullPlayerShowsTheStationAndItsButtonsDriveTheService() {
        play(0);
        run(TestHost.PREPARE_MS);
        expand();
        assertEquals("Auckland Talk FM", text(full(R.id.tv_name)));
        assertEquals("news, talk", text(full(R.id.tv_info)));
        full(R.id.btn_favorite).performClick();
        assertEquals(Color.RED, ((TextView) full(R.id.btn_favorite)).getCurrentTextColor());
        assertEquals(1, DataManager.getInstance(activity).getListRadios(5).size());
        full(R.id.btn_play).performClick();
        serve();
        assertEquals(R.drawable.ic_play_arrow_white_36dp, icon(full(R.id.btn_play)));
        assertEquals(R.drawable.ic_play_arrow_white_36dp, icon(mini(R.id.btn_small_play)));
        full(R.id.btn_next).performClick();
        serve();
        assertEquals("Wellington Hits", text(full(R.id.tv_name)));
        assertEquals("Wellington Hits", text(mini(R.id.tv_name)));
        assertEquals(View.VISIBLE, full(R.id.av_loading).getVisibility());
        broadcast(".action.ACTION_BUFFERING", 40);
        assertEquals("Buffering 40%", text(full(R.id.tv_buffering)));
        run(TestHost.PREPARE_MS);
        assertEquals(View.INVISIBLE, full(R.id.tv_buffering).getVisibility());
        assertEquals(R.drawable.ic_pause_white_36dp, icon(full(R.id.btn_play)));
        full(R.id.btn_prev).performClick();
        assertEquals(".action.ACTION_PREVIOUS", served());
        AppUtils.setThemeColors(activity, 0x112233, 0x445566);
        activity.setupViews();
        assertTrue(activity.findViewById(R.id.fragment_drag_drop).getBackground() instanceof GradientDrawable);
    }

    @Test
    public void playerBroadcastsShowInTheMiniBarAndTheFullPlayer() {
        play(1);
        run(TestHost.PREPARE_MS);
        radios.get(1).setMetaData("Artist - Song");
        broadcast(".action.ACTION_UPDATE_INFO", -1);
        assertEquals("Artist - Song", text(mini(R.id.tv_info)));
        assertEquals("Artist - Song", text(full(R.id.tv_info)));
        activity.sendServiceAction(".action.ACTION_UPDATE_SLEEP_MODE", 5);
        serve();
        assertEquals("05:00", text(full(R.id.tv_sleep_timer)));
        shadowOf(PlayerManager.getInstance().getMediaPlayer()).invokeCompletionListener();
        run(50);
        assertEquals("Radio ended", text(mini(R.id.tv_info)));
        assertEquals("Radio ended", text(full(R.id.tv_info)));
        assertEquals(R.drawable.ic_play_arrow_white_36dp, icon(mini(R.id.btn_small_play)));
        shadowOf(PlayerManager.getInstance().getMediaPlayer()).invokeErrorListener(1, 0);
        run(50);
        assertEquals("This station cannot be played now", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_player).getVisibility());
    }

    @Test
    public void keysFollowTheSheetAndThePlayerState() {
        play(0);
        run(TestHost.PREPARE_MS);
        AudioManager audio = activity.getSystemService(AudioManager.class);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        assertNull(key(KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        expand();
        key(KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(volume + 1, ((SeekBar) full(R.id.seek_volume)).getProgress());
        key(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertNull(key(KeyEvent.KEYCODE_MEDIA_PLAY));
        assertEquals(".action.ACTION_TOGGLE_PLAYBACK", key(KeyEvent.KEYCODE_MEDIA_PAUSE));
        assertNull(key(KeyEvent.KEYCODE_MEDIA_PAUSE));
        assertEquals(".action.ACTION_TOGGLE_PLAYBACK", key(KeyEvent.KEYCODE_MEDIA_PLAY));
        assertEquals(".action.ACTION_TOGGLE_PLAYBACK", key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        assertEquals(R.drawable.ic_play_arrow_white_36dp, icon(mini(R.id.btn_small_play)));
        assertEquals(".action.ACTION_NEXT", key(KeyEvent.KEYCODE_MEDIA_NEXT));
        assertEquals(".action.ACTION_PREVIOUS", key(KeyEvent.KEYCODE_MEDIA_PREVIOUS));
        network(null);
        served();
        assertNull(key(KeyEvent.KEYCODE_MEDIA_NEXT));
    }

    @Test
    public void losingTheNetworkPausesAndRefusesTheButtonsUntilItIsBack() {
        play(0);
        run(TestHost.PREPARE_MS);
        NetworkInfo online = activity.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        network(null);
        assertEquals(".action.ACTION_CONNECTION_LOST", served());
        assertFalse(PlayerManager.getInstance().isPlaying());
        assertEquals("Radio ended", text(mini(R.id.tv_info)));
        mini(R.id.btn_small_play).performClick();
        full(R.id.btn_next).performClick();
        assertEquals("Connect to the internet to play", ShadowToast.getTextOfLatestToast());
        assertNull(served());
        network(online);
        serve();
        assertTrue(PlayerManager.getInstance().isPlaying());
        assertEquals(R.drawable.ic_pause_white_36dp, icon(mini(R.id.btn_small_play)));
    }

    @Test
    public void recreationRestoresTheBarAndTheDetailTitle() {
        play(2);
        run(TestHost.PREPARE_MS);
        activity.openGenre(DataManager.getInstance(activity).getGenres().get(1));
        Bundle state = new Bundle();
        controller.saveInstanceState(state).pause().stop().destroy();
        shadowOf(TestHost.app()).clearStartedServices();
        controller = Robolectric.buildActivity(XMultiRadioMainActivity.class).setup(state);
        run(50);
        controller.windowFocusChanged(true);
        run(50);
        activity = controller.get();
        assertEquals("Pop", activity.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_player).getVisibility());
        assertEquals("Christchurch Rock", text(mini(R.id.tv_name)));
        assertEquals(R.drawable.ic_pause_white_36dp, icon(mini(R.id.btn_small_play)));
        assertEquals(View.GONE, mini(R.id.progress_loading).getVisibility());
    }

    private String key(int code) {
        activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        return served();
    }

    private void broadcast(String key, long value) {
        activity.sendBroadcast(new Intent(activity.getPackageName() + ".action.ACTION_BROADCAST_PLAYER")
                .putExtra("KEY_ACTION", key).putExtra("value", value));
        run(50);
    }

    private void network(NetworkInfo info) {
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        run(50);
    }
}
