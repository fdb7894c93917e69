/*
 * Runs a splash screen's startup checks: on resume it tests Google Play services, then requires a
 * storage directory before handing off to the subclass's main flow. The permissionChecking flag
 * makes onResume start this chain once per attempt. The flag is cleared when the chain leaves for
 * a Play services dialog or storage settings, or after an exception, so returning to the screen
 * retries it. A granted permission request also leads into the storage check, while denial or an
 * unresolvable Play services error ends the activity through finishWithCleanup.
 */
package com.belnedor.newzealand.ypylibs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.core.app.ActivityCompat;
import androidx.viewbinding.ViewBinding;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.newzealandradio.online.R;

import java.io.File;

import unnamed.NetworkUtil;
import unnamed.SdkUtils;

public abstract class YPYSplashActivity<T extends ViewBinding> extends YPYFragmentActivity {
    public static final int PERMISSION_CHECK_CODE = 1001;
    public static final int EXTERNAL_STORAGE_SETTING_REQUEST_CODE = 0;
    public static final int ACTIVITY_GOOGLE_PLAY_SERVICE_CODE = 1000;
    /**
     * When false, onResume never starts the check chain on its own.
     */
    public boolean autoCheck = true;
    /**
     * Stays true after a successful handoff to startMainFlow, so later resumes do not repeat the
     * checks.
     */
    private boolean permissionChecking;
    protected T binding;

    private void checkPlayServices() {
        final GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        try {
            int resultCode = api.isGooglePlayServicesAvailable(this);
            if (resultCode == ConnectionResult.SUCCESS) {
                checkStorageAndProceed();
            } else {
                // Resolvable errors show a dialog instead of finishing, and clearing the flag lets
                // the next onResume run the whole check again.
                if (api.isUserResolvableError(resultCode)) {
                    permissionChecking = false;
                    api.showErrorDialogFragment(this, resultCode, ACTIVITY_GOOGLE_PLAY_SERVICE_CODE);
                } else {
                    showToast(api.getErrorString(resultCode));
                    finishWithCleanup();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Cleared so that the next onResume tries the check again.
            permissionChecking = false;
        }
    }

    private void openStorageSettings() {
        // Cleared before leaving so that coming back from the settings screen re-runs the check on
        // resume.
        permissionChecking = false;
        startActivityForResult(new Intent("android.settings.MEMORY_CARD_SETTINGS"), EXTERNAL_STORAGE_SETTING_REQUEST_CODE);
    }

    private void checkStorageAndProceed() {
        // A null directory counts as missing storage; the dialog offers the settings screen or
        // quitting.
        if (getStorageDirectory() == null) {
            createFullDialog(-1, R.string.title_info, R.string.title_settings,
                    R.string.title_cancel, getString(R.string.info_error_sdcard),
                    () -> openStorageSettings(), () -> finishWithCleanup()).show();
            return;
        }
        startMainFlow();
    }

    public abstract File getStorageDirectory();
    public abstract String[] getRequiredPermissions();
    public abstract void startMainFlow();

    protected abstract T createBinding();

    @Override
    public boolean finishWithCleanup() {
        cleanUp();
        finish();
        return true;
    }

    public void onPermissionDenied() {
        showToast(R.string.info_permission_denied);
        finishWithCleanup();
    }

    public void requestRequiredPermissions() {
        try {
            // Requests only where runtime permissions exist and only when some permission is
            // missing; otherwise no result callback arrives.
            if (SdkUtils.supportsRuntimePermissions() && !NetworkUtil.hasPermissions(this, getRequiredPermissions())) {
                ActivityCompat.requestPermissions(this, getRequiredPermissions(), PERMISSION_CHECK_CODE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding must exist before setContentView and setupViews use it.
        binding = createBinding();
        setContentView(binding.getRoot());
        setupViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        binding = null;
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // The back key is ignored on the splash screen.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_CHECK_CODE) {
            try {
                // Any denied result, or an exception while checking, ends the activity through
                // onPermissionDenied.
                if (NetworkUtil.areAllGranted(grantResults)) {
                    checkStorageAndProceed();
                } else {
                    onPermissionDenied();
                }
            } catch (Exception e) {
                e.printStackTrace();
                onPermissionDenied();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // For example, on the first resume the flag is false and autoCheck is true, so the flag
        // becomes true and the check runs; after startMainFlow has run, the flag is still true and
        // later resumes do nothing.
        if (!permissionChecking && autoCheck) {
            permissionChecking = true;
            checkPlayServices();
        }
    }
}
