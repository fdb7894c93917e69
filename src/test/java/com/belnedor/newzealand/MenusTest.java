/*
 * Robolectric tests of the toolbar menus on both main screens, the rate dialog, the single
 * screen's links and share button, leaving either screen, right-to-left layout and the
 * full-background setting. launch prepares the device through TestHost, runs an activity to
 * resumed with window focus, and idles so posted work is done. started and chosen pop the next
 * started activity from the shadow application. Singletons and shared preferences persist across
 * launches within one test, which the rate and background tests rely on.
 */
package com.belnedor.newzealand;

import static com.belnedor.newzealand.TestHost.app;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.belnedor.newzealand.model.UIConfigModel;
import com.newzealandradio.online.R;

import org.json.JSONObject;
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

    /**
     * windowFocusChanged(true) gives the window focus as a shown activity would have before
     * TestHost.idle(0) runs pending work.
     */
    private <A extends Activity> ActivityController<A> launch(Class<A> cls) {
        TestHost.device();
        ActivityController<A> controller = Robolectric.buildActivity(cls).setup();
        controller.windowFocusChanged(true);
        TestHost.idle(0);
        return controller;
    }

    /**
     * Each call consumes one started intent and returns null when none is left.
     */
    private Intent started() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /**
     * Share and contact start a chooser; the real intent is carried in its EXTRA_INTENT.
     */
    private Intent chosen() {
        return started().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        TestHost.idle(0);
    }

    /**
     * Started services are cleared first so that the next started service read below is the
     * sleep-mode one and not one left over from launch.
     */
    private void checkMenu(Activity activity, boolean search) {
        shadowOf(app()).clearStartedServices();
        var menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertEquals(search, menu.findItem(R.id.action_search).isVisible());
        assertTrue(menu.findItem(R.id.action_setting_ads).isVisible());
        menu.performIdentifierAction(R.id.action_sleep_mode, 0);
        var minutes = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Off", minutes.getAdapter().getItem(0));
        // Position and id are both 2; entry 0 is "Off".
        minutes.performItemClick(null, 2, 2);
        var service = shadowOf(app()).getNextStartedService();
        assertEquals(".action.ACTION_UPDATE_SLEEP_MODE 10", service.getAction() + " " + service.getLongExtra("value", -1));
        menu.performIdentifierAction(R.id.action_rate_me, 0);
        assertEquals(STORE, started().getDataString());
        assertTrue(AppUtils.isRated(activity));
        menu.performIdentifierAction(R.id.action_share, 0);
        assertEquals("Listen to New Zealand Radio: " + STORE, chosen().getStringExtra(Intent.EXTRA_TEXT));
        menu.performIdentifierAction(R.id.action_contact_us, 0);
        assertEquals(Intent.ACTION_SENDTO, chosen().getAction());
        // Each link item must start an activity whose title extra equals the item's own title.
        for (int id : new int[]{R.id.action_facebook, R.id.action_twitter, R.id.action_website, R.id.action_insta,
                R.id.action_term_of_use, R.id.action_privacy_policy}) {
            menu.performIdentifierAction(id, 0);
            assertEquals(menu.findItem(id).getTitle(), started().getStringExtra(Intent.EXTRA_TITLE));
        }
        // Declining in the ads dialog must store personalized=false; the default of true in the
        // read makes a missing key fail the check.
        menu.performIdentifierAction(R.id.action_setting_ads, 0);
        click(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(activity.getSharedPreferences("ads", 0).getBoolean("personalized", true));
    }

    @Test
    public void menusOnBothScreens() {
        checkMenu(launch(XMultiRadioMainActivity.class).get(), true);
        checkMenu(launch(XSingleRadioMainActivity.class).get(), false);
    }

    /**
     * The first launch shows the rate dialog: declining starts nothing and leaves the app unrated,
     * so the next launch asks again. Accepting opens the store, and a later launch shows no new
     * dialog, so the latest dialog stays the same object.
     */
    @Test
    public void rateDialogAsksUntilRated() {
        launch(XMultiRadioMainActivity.class);
        click(AlertDialog.BUTTON_NEGATIVE);
        assertNull(started());
        assertFalse(AppUtils.isRated(app()));
        launch(XMultiRadioMainActivity.class);
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(STORE, started().getDataString());
        var asked = ShadowDialog.getLatestDialog();
        launch(XSingleRadioMainActivity.class);
        assertSame(asked, ShadowDialog.getLatestDialog());
    }

    @Test
    public void singleScreenLinksAndShare() {
        var player = launch(XSingleRadioMainActivity.class).get().binding.playerContent;
        // VISIBLE is 0, INVISIBLE 4 and GONE 8: the OR is VISIBLE only when both views are
        // visible, and the AND is GONE only when both are gone.
        assertEquals(View.VISIBLE, player.layoutFacebook.getVisibility() | player.layoutWebsite.getVisibility());
        assertEquals(View.GONE, player.layoutTwitter.getVisibility() & player.layoutInstagram.getVisibility());
        player.ivFacebook.performClick();
        assertEquals("https://www.facebook.com/sampleradio/", chosen().getDataString());
        player.ivShare.performClick();
        assertEquals("Auckland Talk FM: http://stream.yourdomain.com/auckland_talk", chosen().getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * On the multi screen, back finishes at once, clears the station and marks the app as not
     * running. On the single screen, back asks first: declining keeps the activity, and accepting
     * finishes it, drops keep-screen-on and starts the stop action. Destroying starts stop again
     * and leaves no receiver registered.
     */
    @Test
    public void exitOnBothScreens() {
        var multi = launch(XMultiRadioMainActivity.class);
        // A station is set only so the test can see back clear it.
        PlayerManager.getInstance().setCurrentRadio(DataManager.getInstance(app()).getSingleRadio());
        multi.get().onBackPressed();
        assertTrue(multi.get().isFinishing());
        assertNull(PlayerManager.getInstance().getCurrentRadio());
        assertFalse(app().getSharedPreferences("app_prefs", 0).getBoolean("app_running", true));
        multi.destroy();

        var single = launch(XSingleRadioMainActivity.class);
        TestHost.runServices(0);
        single.get().onBackPressed();
        click(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(single.get().isFinishing());
        single.get().onBackPressed();
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(single.get().isFinishing());
        assertEquals(0, single.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertEquals(".action.ACTION_STOP", shadowOf(app()).getNextStartedService().getAction());
        single.destroy();
        assertEquals(".action.ACTION_STOP", shadowOf(app()).getNextStartedService().getAction());
        assertEquals(0, shadowOf(app()).getRegisteredReceivers().size());
    }

    /**
     * Qualifiers "ar-ldrtl" select Arabic with right-to-left layout. The volume views are mirrored
     * through scaleX, and a sum of -3 holds when each of the three is -1. The mirroring puts
     * volume-down to the right of volume-up, while the bar itself keeps LTR direction and the mini
     * player follows RTL.
     */
    @Test
    @Config(qualifiers = "ar-ldrtl")
    public void rightToLeftLayout() {
        var player = launch(XSingleRadioMainActivity.class).get().binding.playerContent;
        assertEquals(-3f, player.vsVolume.getScaleX() + player.ivVolDown.getScaleX() + player.ivVolUp.getScaleX(), 0);
        assertTrue(player.ivVolDown.getLeft() > player.ivVolUp.getLeft());
        assertEquals(View.LAYOUT_DIRECTION_LTR, player.vsVolume.getLayoutDirection());
        var bar = launch(XMultiRadioMainActivity.class).get().binding.layoutPlayer;
        assertEquals(View.LAYOUT_DIRECTION_RTL, bar.layoutSmallPlayer.getLayoutDirection());
        // ANDing both gravities with RIGHT still gives RIGHT only when both include every RIGHT
        // bit.
        assertEquals(Gravity.RIGHT, bar.tvName.getGravity() & bar.tvInfo.getGravity() & Gravity.RIGHT);
    }

    /**
     * Throws ClassCastException if the background is not a plain color.
     */
    private int color(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /**
     * By default the full background is hidden. Replacing DataManager's private uiConfigModel
     * through reflection with is_full_bg 1 makes later launches show it, with transparent (0)
     * content and pager backgrounds and the overlay color on the tabs.
     */
    @Test
    public void fullBackground() throws Exception {
        var single = launch(XSingleRadioMainActivity.class).get();
        assertEquals(View.GONE, single.binding.bgLayout.getVisibility());
        var field = DataManager.class.getDeclaredField("uiConfigModel");
        field.setAccessible(true);
        field.set(DataManager.getInstance(app()), new UIConfigModel(new JSONObject("{\"is_full_bg\":1}")));
        single = launch(XSingleRadioMainActivity.class).get();
        assertEquals(View.VISIBLE, single.binding.bgLayout.getVisibility());
        assertEquals(0, color(single.binding.playerContent.contentMain));
        var multi = launch(XMultiRadioMainActivity.class).get();
        assertEquals(0, color(multi.binding.viewPager));
        assertEquals(multi.getColor(R.color.tab_overlay_color), color(multi.binding.tabLayout));
    }
}
