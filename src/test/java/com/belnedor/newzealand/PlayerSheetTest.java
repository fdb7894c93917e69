package com.belnedor.newzealand;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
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

    private String nextService() {
        Intent intent = shadowOf(TestHost.app()).getNextStartedService();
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
}
