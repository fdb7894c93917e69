/*
 * Checks where the splash screen leads: to the multi-station or single-station main screen, to a
 * Play services error, to a permission request, to a storage dialog, or nowhere on back. Each test
 * starts from TestHost.device(). The PlayServices shadow answers isGooglePlayServicesAvailable
 * with TestHost.playServicesResult. Listing com.google.android.gms.common as instrumented is what
 * lets Robolectric shadow that library class at all.
 */
package com.belnedor.newzealand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.belnedor.newzealand.model.RadioModel;
import com.google.android.gms.common.ConnectionResult;
import com.newzealandradio.online.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestHost.PlayServices.class, instrumentedPackages = "com.google.android.gms.common")
public class SplashTest {
    @Before
    public void setUp() {
        TestHost.device();
    }

    @Test
    public void opensTheMultiStationScreenWithItsStations() throws Exception {
        XSplashActivity splash = Robolectric.buildActivity(XSplashActivity.class).setup().get();
        // A normal start finishes the splash and starts the main activity, which followActivity
        // builds from the recorded intent.
        assertTrue(splash.isFinishing());
        XMultiRadioMainActivity main = TestHost.<XMultiRadioMainActivity>followActivity().get();
        ArrayList<String> texts = new ArrayList<>();
        // Only visible, non-empty texts are collected, so both the tab title and the first station
        // must really be on screen.
        TestHost.texts(main.getWindow().getDecorView(), texts);
        assertTrue(texts.contains("Top chart"));
        assertTrue(texts.contains("Auckland Talk FM"));
    }

    @Test
    public void opensTheSingleStationScreenWhenTheDataHoldsOneStation() throws Exception {
        ArrayList<RadioModel> radios = DataManager.getInstance(TestHost.app()).getListRadios(2);
        // Cuts the shared station list to its first entry; the test relies on the splash reading
        // this same list, so it sees one station.
        radios.subList(1, radios.size()).clear();
        Robolectric.buildActivity(XSplashActivity.class).setup();
        XSingleRadioMainActivity main = TestHost.<XSingleRadioMainActivity>followActivity().get();
        assertEquals("Auckland Talk FM", ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void playServicesProblemsShowAnErrorAndGoNoFurther() {
        // With one Play services result the splash stays open behind a dialog; with the other it
        // finishes with a toast of the result's name and starts no activity.
        TestHost.playServicesResult = ConnectionResult.SERVICE_INVALID;
        XSplashActivity splash = Robolectric.buildActivity(XSplashActivity.class).setup().get();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(splash.isFinishing());
        TestHost.playServicesResult = ConnectionResult.SERVICE_MISSING_PERMISSION;
        splash = Robolectric.buildActivity(XSplashActivity.class).setup().get();
        assertTrue(splash.isFinishing());
        assertEquals("SERVICE_MISSING_PERMISSION", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(TestHost.app()).getNextStartedActivity());
    }

    @Test
    public void askedPermissionDeniedShowsAMessageAndCloses() {
        shadowOf(TestHost.app()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        XSplashActivity splash = Robolectric.buildActivity(XSplashActivity.class).setup().get();
        assertFalse(splash.isFinishing());
        // Robolectric records the permission request but never answers it, so the test delivers
        // the denial itself.
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, asked[0]);
        splash.onRequestPermissionsResult(XSplashActivity.PERMISSION_CHECK_CODE, asked,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(splash.isFinishing());
        assertEquals(splash.getString(R.string.info_permission_denied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missingStorageOffersSettingsOrClose() {
        // Robolectric builds the nested subclass by reflection, which is why it is public and
        // static.
        XSplashActivity splash = Robolectric.buildActivity(NoStorageSplash.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog button's click is delivered through the main looper, and idle(0) runs it.
        TestHost.idle(0);
        assertEquals("android.settings.MEMORY_CARD_SETTINGS", shadowOf(splash).getNextStartedActivity().getAction());
        // A fresh splash brings up a fresh dialog for the negative button.
        splash = Robolectric.buildActivity(NoStorageSplash.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestHost.idle(0);
        assertTrue(splash.isFinishing());
    }

    /** A device whose storage is not available. */
    public static class NoStorageSplash extends XSplashActivity {
        @Override
        public File getStorageDirectory() {
            return null;
        }
    }

    @Test
    public void backIsIgnored() {
        // Only create() runs, leaving out the later lifecycle steps.
        XSplashActivity splash = Robolectric.buildActivity(XSplashActivity.class).create().get();
        // True means the back key was consumed, and the splash stays open.
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(splash.isFinishing());
    }
}
