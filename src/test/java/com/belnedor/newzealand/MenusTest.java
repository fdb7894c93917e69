package com.belnedor.newzealand;

import static com.belnedor.newzealand.TestHost.app;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.belnedor.newzealand.model.UIConfigModel;
import com.newzealandradio.online.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AppUtils;
import unnamed.PlayerManager;

@RunWith(RobolectricTestRunner.class)
public class MenusTest {
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.newzealandradio.online";

    @Before
    public void setUp() {
        TestHost.device();
    }

    private <A extends Activity> ActivityController<A> launch(Class<A> cls) {
        ActivityController<A> controller = Robolectric.buildActivity(cls).setup();
        controller.windowFocusChanged(true);
        TestHost.idle(0);
        return controller;
    }

    private Intent started() {
        return shadowOf(app()).getNextStartedActivity();
    }

    private Intent chosen() {
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void click(int button) {
        dialog().getButton(button).performClick();
        TestHost.idle(0);
    }

    private void checkMenu(Activity activity, boolean search) {
        shadowOf(app()).clearStartedServices();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertEquals(search, menu.findItem(R.id.action_search).isVisible());
        assertTrue(menu.findItem(R.id.action_setting_ads).isVisible());

        menu.performIdentifierAction(R.id.action_sleep_mode, 0);
        android.widget.ListView list = dialog().getListView();
        assertEquals("Off", list.getAdapter().getItem(0));
        list.performItemClick(null, 2, 2);
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(".action.ACTION_UPDATE_SLEEP_MODE", service.getAction());
        assertEquals(10, service.getLongExtra("value", -1));

        menu.performIdentifierAction(R.id.action_rate_me, 0);
        assertEquals(STORE, started().getDataString());
        assertTrue(AppUtils.isRated(activity));

        menu.performIdentifierAction(R.id.action_share, 0);
        assertEquals(activity.getString(R.string.info_share_app, activity.getString(R.string.app_name), STORE),
                chosen().getStringExtra(Intent.EXTRA_TEXT));

        menu.performIdentifierAction(R.id.action_contact_us, 0);
        assertEquals(Intent.ACTION_SENDTO, chosen().getAction());

        int[][] links = {{R.id.action_facebook, R.string.title_facebook}, {R.id.action_twitter, R.string.title_twitter},
                {R.id.action_website, R.string.title_website}, {R.id.action_insta, R.string.title_instagram},
                {R.id.action_term_of_use, R.string.title_term_of_use}, {R.id.action_privacy_policy, R.string.title_privacy_policy}};
        for (int[] link : links) {
            menu.performIdentifierAction(link[0], 0);
            Intent chooser = started();
            assertEquals(activity.getString(link[1]), chooser.getStringExtra(Intent.EXTRA_TITLE));
            assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString().startsWith("http"));
        }

        menu.performIdentifierAction(R.id.action_setting_ads, 0);
        click(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(activity.getSharedPreferences("ads", 0).getBoolean("personalized", true));
    }

    @Test
    public void menusOnBothScreens() {
        checkMenu(launch(XMultiRadioMainActivity.class).get(), true);
        checkMenu(launch(XSingleRadioMainActivity.class).get(), false);
    }

    @Test
    public void rateDialogAsksUntilRated() {
        launch(XMultiRadioMainActivity.class);
        click(AlertDialog.BUTTON_NEGATIVE);
        assertNull(started());
        assertFalse(AppUtils.isRated(app()));
        launch(XMultiRadioMainActivity.class);
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(STORE, started().getDataString());
        AlertDialog asked = dialog();
        launch(XSingleRadioMainActivity.class);
        assertSame(asked, dialog());
    }

    @Test
    public void singleScreenLinksAndShare() {
        XSingleRadioMainActivity activity = launch(XSingleRadioMainActivity.class).get();
        unnamed.ActivityMainBinding.PlayerContent player = activity.binding.playerContent;
        assertEquals(View.VISIBLE, player.layoutFacebook.getVisibility());
        assertEquals(View.VISIBLE, player.layoutWebsite.getVisibility());
        assertEquals(View.GONE, player.layoutTwitter.getVisibility());
        assertEquals(View.GONE, player.layoutInstagram.getVisibility());
        player.ivFacebook.performClick();
        assertEquals("https://www.facebook.com/sampleradio/", chosen().getDataString());
        player.ivWebsite.performClick();
        assertEquals("http://yourdomain.com/", chosen().getDataString());
        player.ivShare.performClick();
        assertEquals("Auckland Talk FM: http://stream.yourdomain.com/auckland_talk", chosen().getStringExtra(Intent.EXTRA_TEXT));
    }
}
