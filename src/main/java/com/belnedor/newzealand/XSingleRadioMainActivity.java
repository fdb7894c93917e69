/*
 * Runs the single-station radio player screen: it reads UI and server settings from dataManager,
 * builds the player view, and on a fresh launch starts the first listed radio. Playback is driven
 * at a distance: the play button, media keys and menu send action strings through
 * sendServiceAction, and the player reports back through a package-scoped broadcast that
 * PlayerReceiver routes to handleAction or loadArtWork. playerStyle decides whether the cover is
 * circular or rectangular and whether it spins while playing. Volume is kept in step between the
 * system music stream and the seek bar in both directions.
 */
package com.belnedor.newzealand;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;

import com.google.ads.consent.ConsentInformation;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.belnedor.newzealand.model.ConfigureModel;
import com.belnedor.newzealand.model.RadioModel;
import com.belnedor.newzealand.model.UIConfigModel;
import com.belnedor.newzealand.ypylibs.imageloader.GlideImageLoader;
import com.newzealandradio.online.R;
import com.warkiz.widget.IndicatorSeekBar;

import java.util.ArrayList;

import unnamed.AdManager;
import unnamed.AppUtils;
import unnamed.NetworkUtil;
import unnamed.PlayerManager;
import unnamed.MediaInfo;
import unnamed.IntentHelper;
import unnamed.ActivityMainBinding;

/**
 * One onClick handles the play and social buttons registered in bindClickListeners, telling them
 * apart by view id.
 */
public class XSingleRadioMainActivity extends XRadioFragmentActivity<ActivityMainBinding> implements View.OnClickListener {

    // Player styles 2, 3, 5 and 6 show a circular cover; styles 3 and 6 also rotate it
    private int playerStyle = 6;
    /**
     * The running cover spin, or null when none runs; stopRotation uses the null check to avoid
     * touching a finished animation.
     */
    private RotateAnimation rotateAnimation;
    /**
     * Non-null exactly while the receiver is registered, which stops a second registration and
     * lets onDestroy unregister it once.
     */
    private PlayerReceiver playerReceiver;
    /**
     * Set by loadConfig and passed to getArtWork to build artwork URLs; null when no
     * ConfigureModel is available.
     */
    public String urlEndPoint;
    /**
     * Circle crop handed to Glide for the circular cover styles; it is created in refreshUi before
     * the first artwork load.
     */
    private CircleCrop imageTransform;
    private AudioManager audioManager;
    /**
     * Set by applyBackgroundMode: 1 makes the content backgrounds transparent, 0 (also the default
     * without a UI config) hides bgLayout.
     */
    private int fullBgFlag;

    /**
     * Receives player broadcasts; the KEY_ACTION extra picks the handler, with cover art carrying
     * a String value and every other key a long value.
     */
    private class PlayerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            try {
                String action = intent.getAction();
                // A broadcast with an empty or different action is dropped, so only this package's
                // player action gets through.
                if (!TextUtils.isEmpty(action) && action.equals(getPackageName() + ".action.ACTION_BROADCAST_PLAYER")) {
                    String key = intent.getStringExtra("KEY_ACTION");
                    if (!TextUtils.isEmpty(key)) {
                        if (key.equalsIgnoreCase(".action.ACTION_UPDATE_COVER_ART")) {
                            String artUrl = intent.getStringExtra("value");
                            loadArtWork(artUrl);
                        } else {
                            // A missing value reads as -1, which handleAction treats as no value:
                            // the sleep timer is hidden and a buffering percentage is not shown.
                            long value = intent.getLongExtra("value", -1L);
                            handleAction(key, value);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected void setupViews() {
        setUpToolbar(binding.toolbar);
    }

    @Override
    public void refreshUi() {
        super.refreshUi();

        AppUtils.setKeepScreenOn(this, true);
        setHomeButtonEnabled(true);
        onDataReady();
        loadConfig();

        showRateDialog();
        applyBackgroundMode();

        // Must exist before updateSocialLinks calls loadArtWork, because the circular styles pass
        // it to Glide.
        imageTransform = new CircleCrop();

        // Without a full background the extra background layout is hidden
        if (fullBgFlag == 0) {
            binding.bgLayout.setVisibility(View.GONE);
        }

        // audioManager has to be assigned before initVolume reads the stream volume; a failure
        // there is caught inside initVolume.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        initVolume();

        bindClickListeners();
        // Runs before updateSocialLinks so the first artwork load and its placeholder already use
        // the configured circle or rectangle shape.
        applyPlayerStyle();
        updateSocialLinks();

        // The loading button animates over 2000 ms and starts stopped; setPlaying later starts and
        // stops it.
        binding.playerContent.iwLoadingButton.setAnimationDuration(2000);
        binding.playerContent.iwLoadingButton.stop();

        // Only b acts, and only when fromUserTouch is true, so the setProgress calls from
        // initVolume and the volume keys do not write the stream back a second time.
        binding.playerContent.vsVolume.setOnSeekChangeListener(new IndicatorSeekBar.c() {
            @Override
            public void b(final IndicatorSeekBar seekBar, final int progress, float progressFloat, boolean fromUserTouch) {
                if (fromUserTouch) {
                    // Flag 0 changes the music stream volume without showing any system volume UI.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                }
            }

            @Override
            public void a(IndicatorSeekBar seekBar, int progress) {
            }

            @Override
            public void c(IndicatorSeekBar seekBar) {
            }

            @Override
            public void d(IndicatorSeekBar seekBar, int progress, String progressString, boolean fromUserTouch) {
            }
        });


        // Registered after the views are set up, so broadcasts that arrive can already update
        // them.
        registerPlayerReceiver();

        // When the screen is re-created, playback is not restarted; the play state and artwork are
        // restored from PlayerManager. On a first launch togglePlayback starts the default radio,
        // or toggles it if a player is already prepared.
        if (savedInstanceState != null) {
            if (isPlaying()) {
                setPlaying(PlayerManager.getInstance().isPlaying());
                MediaInfo.TrackMetadata metadata = PlayerManager.getInstance().getCurrentMetadata();
                loadArtWork(metadata != null ? metadata.artworkUrl : null);
            }
        } else {
            togglePlayback();
        }
    }

    /**
     * Without a UI config the style falls back to 6, a spinning circular cover.
     */
    private void applyPlayerStyle() {
        UIConfigModel uiConfig = dataManager.getUIConfigModel();
        playerStyle = uiConfig != null ? uiConfig.getUiPlayer() : 6;
    }

    private void bindClickListeners() {
        binding.playerContent.vsPlay.setOnClickListener(this);
        binding.playerContent.ivFacebook.setOnClickListener(this);
        binding.playerContent.ivShare.setOnClickListener(this);
        binding.playerContent.ivTwitter.setOnClickListener(this);
        binding.playerContent.ivWebsite.setOnClickListener(this);
        binding.playerContent.ivInstagram.setOnClickListener(this);
    }

    /**
     * Errors while applying the background are logged, and fullBgFlag keeps whatever value it held
     * before.
     */
    private void applyBackgroundMode() {
        try {
            UIConfigModel uiConfig = dataManager.getUIConfigModel();
            fullBgFlag = uiConfig != null ? uiConfig.getIsFullBg() : 0;

            if (fullBgFlag == 1) {
                binding.playerContent.contentMain.setBackgroundColor(Color.TRANSPARENT);

                if (this.contentLayout != null) {
                    this.contentLayout.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only styles 3 and 6 spin. The angle of 360 * 6 = 2160 degrees over 1000 * 60 * 3 = 180000 ms
     * gives one full turn every 30 seconds, repeated up to 1000 times, turning about the view's
     * center.
     */
    private void startRotation() {
        try {
            if (playerStyle == 3 || playerStyle == 6) {

                // Clears any earlier spin first so two animations never run on the cover at once.
                stopRotation();

                rotateAnimation = new RotateAnimation(0f, 360f * 6,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f) {
                    private boolean started;

                    @Override
                    public boolean getTransformation(long currentTime, Transformation outTransformation) {
                        // The start time is set to the first frame the animation draws, so the
                        // spin always begins at 0 degrees whenever the view first renders it.
                        if (!started) {
                            started = true;
                            setStartTime(currentTime);
                        }
                        return super.getTransformation(currentTime, outTransformation);
                    }
                };
                rotateAnimation.setDuration(1000 * 60 * 3);
                rotateAnimation.setRepeatCount(1000);
                binding.playerContent.ivCover.startAnimation(rotateAnimation);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clears the view's animation before cancelling, and nulls the field so the next startRotation
     * builds a fresh animation.
     */
    private void stopRotation() {
        if (rotateAnimation != null) {
            binding.playerContent.ivCover.clearAnimation();
            rotateAnimation.cancel();
            rotateAnimation = null;
        }
    }

    /**
     * Fills the screen from the configured single radio: track text, artwork, and one layout per
     * social link, each hidden when its URL is empty. Nothing changes when there is no radio.
     */
    private void updateSocialLinks() {
        try {
            final RadioModel radio = dataManager.getSingleRadio();
            if (radio != null) {
                updateTrackInfo();

                final String artWork = radio.getArtWork(urlEndPoint);
                loadArtWork(artWork);

                String facebookUrl = radio.getUrlFacebook();
                binding.playerContent.layoutFacebook.setVisibility(TextUtils.isEmpty(facebookUrl) ? View.GONE : View.VISIBLE);

                String twitterUrl = radio.getUrlTwitter();
                binding.playerContent.layoutTwitter.setVisibility(TextUtils.isEmpty(twitterUrl) ? View.GONE : View.VISIBLE);

                String websiteUrl = radio.getUrlWebsite();
                binding.playerContent.layoutWebsite.setVisibility(TextUtils.isEmpty(websiteUrl) ? View.GONE : View.VISIBLE);

                String instagramUrl = radio.getUrlInstagram();
                binding.playerContent.layoutInstagram.setVisibility(TextUtils.isEmpty(instagramUrl) ? View.GONE : View.VISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A positive time shows the formatted countdown; zero or -1 hides the label and resets its
     * text to "00:00".
     */
    private void updateSleepTimer(long time) {
        binding.playerContent.tvSleepTimer.setVisibility(time > 0 ? View.VISIBLE : View.INVISIBLE);
        binding.playerContent.tvSleepTimer.setText(time > 0 ? formatTime(time) : "00:00");
    }

    /**
     * The loading checks and the reset/buffering branch run on their own before the playback-state
     * chain, so each group is tested in turn against the key. Keys are matched ignoring case.
     */
    public void handleAction(final String actionKey, final long value) {
        if (actionKey.equalsIgnoreCase(".action.ACTION_LOADING")) {
            setLoading(true);
        }

        if (actionKey.equalsIgnoreCase(".action.ACTION_DIMINISH_LOADING")) {
            setLoading(false);
        }

        if (actionKey.equalsIgnoreCase(".action.ACTION_RESET_INFO")) {
            updateTrackInfo();
            loadArtWork(null);
        } else if (actionKey.equalsIgnoreCase(".action.ACTION_BUFFERING")) {
            // Buffering replaces the loading spinner, so loading is cleared before the progress
            // text is shown.
            setLoading(false);
            showBuffering(value);
        }

        if (actionKey.equalsIgnoreCase(".action.ACTION_COMPLETE")) {
            // On completion the artwork falls back to the current radio's cover, or to the default
            // image.
            onRadioEnded();
            loadArtWork(null);
        } else if (actionKey.equalsIgnoreCase(".action.ACTION_PAUSE")) {
            setPlaying(false);
        } else if (actionKey.equalsIgnoreCase(".action.ACTION_PLAY")) {
            setPlaying(true);
        } else if (actionKey.equalsIgnoreCase(".action.ACTION_STOP") || actionKey.equalsIgnoreCase(".action.ACTION_ERROR")) {
            setPlaying(false);
            // Stop and error both hide the sleep timer label.
            binding.playerContent.tvSleepTimer.setVisibility(View.INVISIBLE);

            if (actionKey.equalsIgnoreCase(".action.ACTION_ERROR")) {
                // The error toast depends on connectivity: online gives the play error message,
                // offline asks the user to connect.
                final int msgId = NetworkUtil.isOnline(this)
                        ? R.string.info_play_error : R.string.info_connect_to_play;

                showToast(msgId);
            }
        } else if (actionKey.equalsIgnoreCase(".action.ACTION_UPDATE_INFO")) {
            updateTrackInfo();
        } else if (actionKey.equalsIgnoreCase(".action.ACTION_UPDATE_SLEEP_MODE")) {
            updateSleepTimer(value);
        }
    }

    /**
     * An empty URL falls back to the current radio's artwork; if that is empty too, the defaults
     * are restored. Styles 2, 3, 5 and 6 load through the circle crop with the circular
     * placeholder, the others with the rectangular one.
     */
    public void loadArtWork(String url) {
        if (TextUtils.isEmpty(url)) {
            final RadioModel radio = PlayerManager.getInstance().getCurrentRadio();
            url = radio != null ? radio.getArtWork(urlEndPoint) : null;
        }

        if (!TextUtils.isEmpty(url)) {
            if (playerStyle == 2 || playerStyle == 3 || playerStyle == 5 || playerStyle == 6) {

                GlideImageLoader.displayImage(this, binding.playerContent.ivCover,
                        url, imageTransform, R.drawable.ic_big_circle_img_default);
            } else {
                GlideImageLoader.displayImage(this, binding.playerContent.ivCover,
                        url, R.drawable.ic_big_rect_img_default);
            }
        } else {
            resetArtwork();
        }
    }

    /**
     * Besides the default cover for the current style, this also clears the full background image
     * and hides bgLayout.
     */
    private void resetArtwork() {
        if (playerStyle == 2 || playerStyle == 3 || playerStyle == 5 || playerStyle == 6) {

            binding.playerContent.ivCover.setImageResource(R.drawable.ic_big_circle_img_default);
        } else {
            binding.playerContent.ivCover.setImageResource(R.drawable.ic_big_rect_img_default);
        }

        binding.background.setImageResource(R.drawable.background_transparent);
        binding.bgLayout.setVisibility(View.GONE);
    }

    /**
     * Sets up the toolbar with color 0 and the home title, then stores the server endpoint used to
     * build artwork URLs.
     */
    private void loadConfig() {
        final ConfigureModel config = dataManager.getConfigureModel();

        this.setupToolbar();
        this.setActionBarColor(0);
        this.setActionBarTitle(R.string.title_home_screen);

        urlEndPoint = config != null ? config.getUrlEndPoint() : null;
    }

    public void registerPlayerReceiver() {
        // Returns at once if already registered, so calling this again never adds a second
        // receiver.
        if (playerReceiver != null) return;

        playerReceiver = new PlayerReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(getPackageName() + ".action.ACTION_BROADCAST_PLAYER");
        registerReceiver(playerReceiver, filter);
    }

    /**
     * The play layout is hidden in both cases. While loading, the spinner shows and the buffering
     * text and loading button are hidden; afterwards the buffering text reappears and the spinner
     * hides only if it was visible.
     */
    public void setLoading(boolean enabled) {
        binding.playerContent.layoutPlay.setVisibility(View.INVISIBLE);
        binding.playerContent.tvBuffering.setVisibility(enabled ? View.INVISIBLE : View.VISIBLE);

        if (enabled) {
            binding.playerContent.avLoading.setVisibility(View.VISIBLE);
            binding.playerContent.avLoading.show();

            if (binding.playerContent.iwLoadingButton.isRunning()) {
                binding.playerContent.iwLoadingButton.stop();
            }
        } else if (binding.playerContent.avLoading.getVisibility() == View.VISIBLE) {
            binding.playerContent.avLoading.hide();
            binding.playerContent.avLoading.setVisibility(View.INVISIBLE);
        }
    }

    public void playModel(RadioModel radio) {
        try {
            // The play action is sent only when PlayerManager accepts the radio; an exception
            // sends stop so the service is not left half-started.
            if (PlayerManager.getInstance().setCurrentRadio(radio)) {
                sendServiceAction(".action.ACTION_PLAY");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            sendServiceAction(".action.ACTION_STOP");
        }
    }

    /**
     * Offline, a prepared player is stopped and the user is asked to connect. Online, an already
     * prepared player is left alone; otherwise the first radio of the list is played with the
     * whole list as playlist.
     */
    public void playDefault() {
        if (!NetworkUtil.isOnline(this)) {
            if (PlayerManager.getInstance().isPrepared()) {
                sendServiceAction(".action.ACTION_STOP");
            }

            showToast(R.string.info_connect_to_play);
            return;
        }

        if (PlayerManager.getInstance().isPrepared()) return;

        ArrayList<RadioModel> radios = dataManager.getListRadios(9);
        if (radios != null && radios.size() > 0) {
            // PlayerManager receives a shallow copy of the list, so later changes to the returned
            // list do not alter its playlist.
            ArrayList<RadioModel> allRadio = (ArrayList<RadioModel>) radios.clone();
            PlayerManager.getInstance().setPlaylist(allRadio);

            final RadioModel radio = radios.get(0);
            playModel(radio);

            updateTrackInfo();
        }
    }

    /**
     * Stream metadata wins when present: the title replaces the radio name and the artist replaces
     * the tags; empty metadata fields fall back to the radio. Without a configured radio both
     * lines show the unknown title.
     */
    public void updateTrackInfo() {
        try {
            final RadioModel radio = dataManager.getSingleRadio();
            binding.playerContent.tvTitle.setSelected(true);

            if (radio != null) {
                final MediaInfo.TrackMetadata metadata = PlayerManager.getInstance().getCurrentMetadata();

                String name = metadata == null || TextUtils.isEmpty(metadata.title)
                        ? radio.getName() : metadata.title;
                String quote = metadata == null || TextUtils.isEmpty(metadata.artist)
                        ? radio.getTags() : metadata.artist;

                binding.playerContent.tvTitle.setText(name);
                binding.playerContent.tvQuote.setText(quote);
            } else {
                binding.playerContent.tvTitle.setText(R.string.title_unknown);
                binding.playerContent.tvQuote.setText(R.string.title_unknown);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the ended title, clears the subtitle and asks the service to stop.
     */
    public void onRadioEnded() {
        binding.playerContent.tvTitle.setText(R.string.info_radio_ended_title);
        binding.playerContent.tvQuote.setText("");
        sendServiceAction(".action.ACTION_STOP");
    }

    /**
     * Hides the play controls and the spin while buffering. A positive percentage, say 45, becomes
     * "45%" and is put into the format_buffering string; 0 or -1 leaves the earlier text in place.
     */
    public void showBuffering(long percentage) {
        binding.playerContent.tvBuffering.setVisibility(View.VISIBLE);
        binding.playerContent.layoutPlay.setVisibility(View.INVISIBLE);
        stopRotation();

        if (percentage > 0) {
            String displayValue = String.format(getString(R.string.format_buffering), percentage + "%");
            binding.playerContent.tvBuffering.setText(displayValue);
        }

        if (binding.playerContent.iwLoadingButton.isRunning()) {
            binding.playerContent.iwLoadingButton.stop();
        }
    }

    /**
     * Restores the play controls, picks the pause icon while playing and the play icon otherwise,
     * and drives the loading button and, for styles 3 and 6, the cover spin to match.
     */
    public void setPlaying(boolean enabled) {
        binding.playerContent.layoutPlay.setVisibility(View.VISIBLE);
        binding.playerContent.tvBuffering.setVisibility(View.INVISIBLE);

        int background = enabled ? R.drawable.ic_pause_white_36dp : R.drawable.ic_play_arrow_white_36dp;
        binding.playerContent.vsPlay.setImageResource(background);

        if (enabled) {
            binding.playerContent.iwLoadingButton.start();
        } else {
            binding.playerContent.iwLoadingButton.stop();
        }

        if (playerStyle == 3 || playerStyle == 6) {
            if (enabled) {
                startRotation();
            } else {
                stopRotation();
            }
        }
    }

    /**
     * Sets the seek bar range to the stream's maximum before its progress; for a maximum of 15 and
     * a current volume of 7 the bar reads 7 of 15.
     */
    public void initVolume() {
        try {
            int vol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            binding.playerContent.vsVolume.setMax(max);
            binding.playerContent.vsVolume.setProgress(vol);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onResumed() {
        super.onResumed();
        // The volume is read again on resume, since it may have changed while the screen was away.
        initVolume();
    }

    @Override
    public void onExitApp() {
        AppUtils.setKeepScreenOn(this, false);
        onDataReady();

        if (isPlaying()) {
            sendServiceAction(".action.ACTION_STOP");
        } else {
            PlayerManager.getInstance().release();
        }

        super.onExitApp();
    }

    @Override
    protected void onDestroy() {
        // Playback is stopped, unless the screen is re-created for a configuration change, and the
        // spin cleared before the receiver is unregistered.
        if (isPlaying() && !isChangingConfigurations()) {
            sendServiceAction(".action.ACTION_STOP");
        }

        stopRotation();

        if (playerReceiver != null) {
            unregisterReceiver(playerReceiver);
            playerReceiver = null;
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            increaseVolume();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            decreaseVolume();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
            if (!NetworkUtil.isOnline(this)) return super.onKeyDown(keyCode, event);

            if (isPlaying() && PlayerManager.getInstance().isPlaying()) {
                sendServiceAction(".action.ACTION_TOGGLE_PLAYBACK");
                return true;
            }

            return super.onKeyDown(keyCode, event);
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
            if (!NetworkUtil.isOnline(this)) return super.onKeyDown(keyCode, event);

            if (isPlaying() && PlayerManager.getInstance().isPrepared() && !PlayerManager.getInstance().isPlaying()) {
                sendServiceAction(".action.ACTION_TOGGLE_PLAYBACK");
                return true;
            }

            return super.onKeyDown(keyCode, event);
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
            if (!NetworkUtil.isOnline(this)) return super.onKeyDown(keyCode, event);

            if (isPlaying()) {
                sendServiceAction(".action.ACTION_TOGGLE_PLAYBACK");
                return true;
            }

            return super.onKeyDown(keyCode, event);
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        RadioModel radio = PlayerManager.getInstance().getCurrentRadio();
        if (radio == null) {
            radio = dataManager.getSingleRadio();
        }

        String radioName = radio != null ? radio.getName() : null;

        if (v.getId() == R.id.fb_play) {
            togglePlayback();
        } else if (v.getId() == R.id.btn_facebook) {
            String facebookUrl = radio != null ? radio.getUrlFacebook() : null;

            if (!TextUtils.isEmpty(facebookUrl)) {
                openUrl(radioName, facebookUrl);
            }
        } else if (v.getId() == R.id.btn_instagram) {
            String instagramUrl = radio != null ? radio.getUrlInstagram() : null;

            if (!TextUtils.isEmpty(instagramUrl)) {
                openUrl(radioName, instagramUrl);
            }
        } else if (v.getId() == R.id.btn_twitter) {
            String twitterUrl = radio != null ? radio.getUrlTwitter() : null;

            if (!TextUtils.isEmpty(twitterUrl)) {
                openUrl(radioName, twitterUrl);
            }
        } else if (v.getId() == R.id.btn_website) {
            String websiteUrl = radio != null ? radio.getUrlWebsite() : null;

            if (!TextUtils.isEmpty(websiteUrl)) {
                openUrl(radioName, websiteUrl);
            }
        } else if (v.getId() == R.id.btn_share) {
            shareRadio(radio);
        }
    }

    /**
     * Toggles a prepared player; otherwise goes through playDefault, which also checks
     * connectivity.
     */
    private void togglePlayback() {
        if (PlayerManager.getInstance().isPrepared()) {
            sendServiceAction(".action.ACTION_TOGGLE_PLAYBACK");
        } else {
            playDefault();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.menu_main, menu);

            MenuItem actionSearch = menu.findItem(R.id.action_search);
            actionSearch.setVisible(false);

            String facebookUrl = "https://www.facebook.com/sampleradiopage/";
            MenuItem actionFb = menu.findItem(R.id.action_facebook);
            actionFb.setVisible(!TextUtils.isEmpty(facebookUrl));

            String instaUrl = "https://play.google.com/store/apps/developer?id=Example+Developer";
            MenuItem actionInsta = menu.findItem(R.id.action_insta);
            actionInsta.setVisible(!TextUtils.isEmpty(instaUrl));

            String webUrl = "https://www.facebook.com/sampleradiopage/";
            MenuItem actionWeb = menu.findItem(R.id.action_website);
            actionWeb.setVisible(!TextUtils.isEmpty(webUrl));

            String twitterUrl = "https://www.facebook.com/sampleradiopage/";
            MenuItem actionTwitter = menu.findItem(R.id.action_twitter);
            actionTwitter.setVisible(!TextUtils.isEmpty(twitterUrl));

            boolean isEuropean = ConsentInformation.getInstance(this).i();
            MenuItem actionSettingAds = menu.findItem(R.id.action_setting_ads);
            actionSettingAds.setVisible(isEuropean);


            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_sleep_mode) {
            showSleepTimerDialog();
        } else if (id == R.id.action_rate_me) {
            IntentHelper.gotoUrl(this, String.format("https://play.google.com/store/apps/details?id=%1$s", getPackageName()));
            AppUtils.setRated(this, true);
        } else if (id == R.id.action_share) {
            String playStoreLink = String.format("https://play.google.com/store/apps/details?id=%1$s", getPackageName());
            String appName = getString(R.string.app_name);

            String message = String.format(getString(R.string.info_share_app), appName, playStoreLink);

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/*");
            shareIntent.putExtra(Intent.EXTRA_TEXT, message);
            Intent chooser = Intent.createChooser(shareIntent, getString(R.string.title_menu_share));

            startActivity(chooser);
        } else if (id == R.id.action_contact_us) {
            IntentHelper.sendEmail(this, "contact@radioapp.example", "", "");
        } else if (id == R.id.action_facebook) {
            String facebookUrl = "https://www.facebook.com/sampleradiopage/";
            openUrl(getString(R.string.title_facebook), facebookUrl);
        } else if (id == R.id.action_twitter) {
            String twitterUrl = "https://www.facebook.com/sampleradiopage/";
            openUrl(getString(R.string.title_twitter), twitterUrl);
        } else if (id == R.id.action_website) {
            String websiteUrl = "https://www.facebook.com/sampleradiopage/";
            openUrl(getString(R.string.title_website), websiteUrl);
        } else if (id == R.id.action_insta) {
            String instaUrl = "https://play.google.com/store/apps/developer?id=Example+Developer";
            openUrl(getString(R.string.title_instagram), instaUrl);
        } else if (id == R.id.action_term_of_use) {
            openUrl(getString(R.string.title_term_of_use), "http://yourdomain.com/admin_panel/term_of_use.php");
        } else if (id == R.id.action_privacy_policy) {
            openUrl(getString(R.string.title_privacy_policy), "http://yourdomain.com/admin_panel/privacy_policy.php");
        } else if (id == R.id.action_setting_ads) {
            AdManager.getInstance().showConsentDialog(this, null);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Steps down by one and clamps at 0, so 0 becomes -1 and then 0 again; the bar is updated
     * before the stream.
     */
    public void decreaseVolume() {
        try {
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) - 1;
            currentVolume = currentVolume < 0 ? 0 : currentVolume;
            binding.playerContent.vsVolume.setProgress(currentVolume);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Steps up by one and clamps at the stream's maximum: with a maximum of 15, a volume of 15
     * becomes 16 and then 15 again.
     */
    public void increaseVolume() {
        try {
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

            currentVolume += 1;
            currentVolume = currentVolume < maxVolume ? currentVolume : maxVolume;

            binding.playerContent.vsVolume.setProgress(currentVolume);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected ActivityMainBinding createBinding() {
        return ActivityMainBinding.inflate(getLayoutInflater());
    }

    @Override
    public void setupRtlLayout() {
        super.setupRtlLayout();

        binding.playerContent.vsVolume.setScaleX(-1f);
        binding.playerContent.ivVolDown.setScaleX(-1f);
        binding.playerContent.ivVolUp.setScaleX(-1f);
    }
}
