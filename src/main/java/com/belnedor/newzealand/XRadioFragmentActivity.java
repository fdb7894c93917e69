/*
 * Base activity for screens built on a view binding. onCreate creates and sets the binding, calls
 * setupViews and refreshUi, handles right-to-left layouts and listens for connectivity changes
 * until onDestroy. Subclasses get shared helpers: actions sent to PlayerService, a sleep-timer
 * chooser, time formatting, sharing and opening links, a rate prompt, favourites through
 * DataManager, and gradient backgrounds from the stored theme colours. dataManager stays null
 * until onDataReady runs.
 */
package com.belnedor.newzealand;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.viewbinding.ViewBinding;

import com.belnedor.newzealand.model.RadioModel;
import com.belnedor.newzealand.ypylibs.activity.YPYFragmentActivity;
import com.newzealandradio.online.R;

import java.util.Locale;

import unnamed.AdManager;
import unnamed.AppUtils;
import unnamed.IntentHelper;
import unnamed.NetworkUtil;
import unnamed.PlayerManager;

/** Base of the two main screens: binding, data, the player service, themes and connectivity. */
public abstract class XRadioFragmentActivity<T extends ViewBinding> extends YPYFragmentActivity {
    /**
     * Index 0 is 0 minutes, which the dialog shows as off and the service treats as a cancel;
     * every other entry is sent as minutes.
     */
    public static final int[] SLEEP_MINUTES = {0, 5, 10, 15, 30, 45, 60, 90};
    protected T binding;
    protected Bundle savedInstanceState;
    protected DataManager dataManager;
    protected View contentLayout;
    protected AdManager adScheduler;
    /**
     * After each connectivity broadcast, one of the two hooks reports whether the device is
     * online.
     */
    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetworkUtil.isOnline(context)) {
                onNetworkAvailable();
            } else {
                onNetworkLost();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so subclasses can read the saved state after onCreate.
        this.savedInstanceState = savedInstanceState;
        adScheduler = AdManager.getInstance();
        binding = createBinding();
        setContentView(binding.getRoot());
        contentLayout = findViewById(R.id.layout_content);
        setupViews();
        refreshUi();
        if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            setupRtlLayout();
        }
        // Registered after the views exist; the unregister in onDestroy must stay paired with it.
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    protected abstract T createBinding();

    public void refreshUi() {
    }

    /** Makes sure the bundled data is read before the screen uses it. */
    public void onDataReady() {
        dataManager = DataManager.getInstance(this);
    }

    public void setupRtlLayout() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        onResumed();
    }

    public void onResumed() {
    }

    public void onNetworkLost() {
    }

    public void onNetworkAvailable() {
    }

    /** A station is loaded in the player: loading, playing or paused. */
    public boolean isPlaying() {
        PlayerManager player = PlayerManager.getInstance();
        // Needs a current station plus a loading or prepared state; with no station, it is false
        // whatever the flags say.
        return player.getCurrentRadio() != null && (player.isLoading() || player.isPrepared());
    }

    public void sendServiceAction(String action) {
        // -1 means no value, as in the service's own broadcasts.
        sendServiceAction(action, -1);
    }

    public void sendServiceAction(String action, long value) {
        // The service reads the value from the "value" long extra.
        startService(new Intent(this, PlayerService.class).setAction(action).putExtra("value", value));
    }

    public String formatTime(long millis) {
        // Example: 3725000 ms is 3725 s, shown as 01:02:05; 125000 ms shows as 02:05. The sleep
        // display clamps to 0 before calling.
        long seconds = millis / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public void openUrl(String title, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(Intent.createChooser(intent, title));
    }

    public void shareRadio(RadioModel radio) {
        if (radio == null) return;
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, getString(R.string.format_share_radio, radio.getName(), radio.getLinkRadio()));
        startActivity(Intent.createChooser(intent, getString(R.string.title_share)));
    }

    public void showSleepTimerDialog() {
        String[] items = new String[SLEEP_MINUTES.length];
        items[0] = getString(R.string.title_off);
        // Item i maps to SLEEP_MINUTES[i], so the tapped index picks the minutes sent to the
        // service.
        for (int i = 1; i < items.length; i++) items[i] = getString(R.string.format_minutes, SLEEP_MINUTES[i]);
        new AlertDialog.Builder(this).setTitle(R.string.title_sleep_mode)
                .setItems(items, (d, which) -> sendServiceAction(".action.ACTION_UPDATE_SLEEP_MODE", SLEEP_MINUTES[which]))
                .show();
    }

    public void showRateDialog() {
        // Once the user has rated the app, the prompt is never shown again.
        if (AppUtils.isRated(this)) return;
        createFullDialog(-1, R.string.title_rate_me, R.string.title_rate_now, R.string.title_later,
                getString(R.string.info_rate_app), () -> {
                    // Rated is recorded only from the positive button; the later button passes
                    // null, so the prompt can come back.
                    IntentHelper.gotoUrl(this, "https://play.google.com/store/apps/details?id=" + getPackageName());
                    AppUtils.setRated(this, true);
                }, null).show();
    }

    public void notifyFavoriteChanged(int position, long id, boolean isAdd) {
        // Only id and isAdd reach DataManager, and position is not used at this level; onDataReady
        // must have run, or dataManager is null.
        dataManager.setFavorite(id, isAdd);
    }

    /** Paints the chosen theme behind the screen; without a chosen theme the layout's own stays. */
    public void updateBackground(View view) {
        int start = resolveColor(AppUtils.getStartColor(this));
        int end = resolveColor(AppUtils.getEndColor(this));
        // When both stored colours are 0, the view keeps its own background; with only one set,
        // the other end is drawn as transparent 0.
        if (start != 0 || end != 0) view.setBackground(createGradientDrawable(start, 0, end));
    }

    /** A stored colour without alpha is made opaque; 0 stays "no colour". */
    public int resolveColor(int color) {
        // Example: 0x336699 becomes 0xFF336699; a colour that has its own alpha also gets alpha
        // forced to FF.
        return color == 0 ? 0 : color | 0xFF000000;
    }

    /** A centre colour of 0 gives a two-colour gradient. */
    public GradientDrawable createGradientDrawable(int startColor, int centerColor, int endColor) {
        // A centre of 0 therefore can never be drawn as a third stop.
        int[] colors = centerColor == 0 ? new int[]{startColor, endColor} : new int[]{startColor, centerColor, endColor};
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
    }

    @Override
    protected void onDestroy() {
        // Removes the receiver registered in onCreate before the base teardown.
        unregisterReceiver(networkReceiver);
        super.onDestroy();
    }
}
