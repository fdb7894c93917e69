package unnamed;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.newzealandradio.online.R;

/**
 * Plain ad stand-in: this build has no ad network, so an ad that is due is never shown and the
 * task it guards runs at once. The consent choice is real: it is asked and kept.
 */
public class AdManager {
    private static AdManager instance;

    protected AdManager() {
    }

    public static AdManager getInstance() {
        if (instance == null) instance = new AdManager();
        return instance;
    }

    public void showAd(ActionCallback task) {
        if (task != null) task.onAction();
    }

    public void showConsentDialog(Activity activity, ActionCallback callback) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.title_ad_settings)
                .setMessage(R.string.info_ad_consent)
                .setPositiveButton(R.string.title_personalized, (d, w) -> saveConsent(activity, true, callback))
                .setNegativeButton(R.string.title_non_personalized, (d, w) -> saveConsent(activity, false, callback))
                .show();
    }

    private void saveConsent(Context context, boolean personalized, ActionCallback callback) {
        context.getSharedPreferences("ads", Context.MODE_PRIVATE).edit().putBoolean("personalized", personalized).apply();
        if (callback != null) callback.onAction();
    }
}
