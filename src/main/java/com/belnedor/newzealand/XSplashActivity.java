/*
 * Gives the splash base its layout, a storage directory and the permission list. Once permissions
 * are granted, it opens the single-station or the multi-station screen, depending on how many
 * stations the bundled data holds.
 */
package com.belnedor.newzealand;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import androidx.viewbinding.ViewBinding;

import com.belnedor.newzealand.ypylibs.activity.YPYSplashActivity;
import com.newzealandradio.online.R;

import java.io.File;

import unnamed.NetworkUtil;

/** The launcher: after the base checks it opens the screen that fits the bundled data. */
public class XSplashActivity extends YPYSplashActivity<ViewBinding> {

    @Override
    protected ViewBinding createBinding() {
        View root = getLayoutInflater().inflate(R.layout.activity_splash, null);
        // The layout is inflated without a parent and wrapped as a ViewBinding whose root is that
        // view.
        return () -> root;
    }

    @Override
    public File getStorageDirectory() {
        return getExternalFilesDir(null);
    }

    @Override
    public String[] getRequiredPermissions() {
        // Only Android 13 and later need the notification permission; older versions require none,
        // so the check passes.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? new String[]{Manifest.permission.POST_NOTIFICATIONS} : new String[0];
    }

    @Override
    public void startMainFlow() {
        if (!NetworkUtil.hasPermissions(this, getRequiredPermissions())) {
            requestRequiredPermissions();
            return;
        }
        // Type 2 returns every bundled station; exactly one picks the single-station screen, and
        // any other count, zero included, the multi-station one.
        boolean single = DataManager.getInstance(this).getListRadios(2).size() == 1;
        startActivity(new Intent(this, single ? XSingleRadioMainActivity.class : XMultiRadioMainActivity.class));
        finish();
    }
}
