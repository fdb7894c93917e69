/*
 * Shows the expanded player: cover, name, track text, buffering, sleep countdown, favourite and
 * volume. It reads the current station from PlayerManager, and the host activity updates it
 * through its public methods. Its previous, next and play buttons fire the mini bar's buttons
 * through the activity's onClick, and the favourite button goes through notifyFavoriteChanged.
 * Volume is read and set on the music stream through AudioManager, and the seek bar is kept in
 * step.
 */
package com.belnedor.newzealand.fragment;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.belnedor.newzealand.XMultiRadioMainActivity;
import com.belnedor.newzealand.model.RadioModel;
import com.belnedor.newzealand.ypylibs.imageloader.GlideImageLoader;
import com.newzealandradio.online.R;
import com.wang.avi.AVLoadingIndicatorView;
import com.warkiz.widget.IndicatorSeekBar;

import unnamed.PlayerManager;

/** The full player in the bottom sheet of the multi-station screen. */
public class FragmentDragDrop extends Fragment {
    private ImageView imgCover;
    private ImageView btnPlay;
    private TextView tvName;
    private TextView tvInfo;
    private TextView tvBuffering;
    private TextView tvSleepTimer;
    private TextView btnFavorite;
    private AVLoadingIndicatorView avLoading;
    private IndicatorSeekBar seekVolume;
    private AudioManager audioManager;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_drag_drop, container, false);
        imgCover = view.findViewById(R.id.img_cover);
        btnPlay = view.findViewById(R.id.btn_play);
        tvName = view.findViewById(R.id.tv_name);
        tvInfo = view.findViewById(R.id.tv_info);
        tvBuffering = view.findViewById(R.id.tv_buffering);
        tvSleepTimer = view.findViewById(R.id.tv_sleep_timer);
        btnFavorite = view.findViewById(R.id.btn_favorite);
        avLoading = view.findViewById(R.id.av_loading);
        seekVolume = view.findViewById(R.id.seek_volume);
        audioManager = (AudioManager) inflater.getContext().getSystemService(Context.AUDIO_SERVICE);
        // The seek bar spans the stream's own volume steps, so progress equals a volume index.
        seekVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        seekVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        seekVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only changes flagged fromUser set the stream volume.
                if (fromUser) audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        view.findViewById(R.id.btn_prev).setOnClickListener(v -> clickMiniBar(R.id.btn_small_prev));
        view.findViewById(R.id.btn_next).setOnClickListener(v -> clickMiniBar(R.id.btn_small_next));
        btnPlay.setOnClickListener(v -> clickMiniBar(R.id.btn_small_play));
        btnFavorite.setOnClickListener(v -> {
            RadioModel radio = PlayerManager.getInstance().getCurrentRadio();
            // Sends the opposite of the station's current flag; with no current station, the tap
            // does nothing.
            if (radio != null) activity().notifyFavoriteChanged(-1, radio.getId(), !radio.isFavorite());
        });
        return view;
    }

    /** The kept theme from the start: the activity's setupViews runs before it finds this fragment. */
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        applyTheme();
    }

    private XMultiRadioMainActivity activity() {
        // Throws when the fragment is detached; the cast requires the multi-station host.
        return (XMultiRadioMainActivity) requireActivity();
    }

    /** The full player's buttons do what the mini bar's do. */
    private void clickMiniBar(int buttonId) {
        // Looks up the mini bar button in the activity's views, so the activity's onClick handles
        // both bars in one place.
        activity().onClick(activity().findViewById(buttonId));
    }

    public void updateInfo(boolean showBarPlayer) {
        RadioModel radio = PlayerManager.getInstance().getCurrentRadio();
        // With no current station, the views keep what they showed before.
        if (radio == null) return;
        tvName.setText(radio.getName());
        // Falls back to the tags until track metadata arrives; setSelected(true) lets a
        // marquee-configured TextView scroll.
        tvInfo.setText(TextUtils.isEmpty(radio.getMetaData()) ? radio.getTags() : radio.getMetaData());
        tvInfo.setSelected(true);
        updateFavoriteState(radio.getId(), radio.isFavorite());
    }

    public void updateImage(String url) {
        // An empty url, which the service sends for a track without a cover, shows the default
        // picture here.
        if (TextUtils.isEmpty(url)) {
            imgCover.setImageResource(R.drawable.ic_big_rect_img_default);
        } else {
            GlideImageLoader.displayImage(requireContext(), imgCover, url, R.drawable.ic_big_rect_img_default);
        }
    }

    public void updateFavoriteState(long radioId, boolean favorite) {
        RadioModel radio = PlayerManager.getInstance().getCurrentRadio();
        // Updates for any station other than the current one leave the button alone.
        if (radio != null && radio.getId() == radioId) btnFavorite.setTextColor(favorite ? Color.RED : Color.GRAY);
    }

    public void showLoading(boolean loading) {
        // INVISIBLE keeps the layout space, so nearby views do not shift when loading ends.
        avLoading.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
        if (loading) {
            avLoading.show();
            // A new load hides the buffering text left from the previous stream.
            tvBuffering.setVisibility(View.INVISIBLE);
        } else {
            avLoading.hide();
        }
    }

    public void onLoadingDone() {
        tvBuffering.setVisibility(View.INVISIBLE);
    }

    public void updateBuffering(long percentage) {
        // 0 or negative values, the -1 default included, leave the label as it is; 45, for
        // example, fills the format string with "45%".
        if (percentage > 0) {
            tvBuffering.setVisibility(View.VISIBLE);
            tvBuffering.setText(getString(R.string.format_buffering, percentage + "%"));
        }
    }

    public void onPlaybackEnded() {
        tvInfo.setText(R.string.info_radio_ended_title);
        updatePlayState(false);
    }

    public void updatePlayState(boolean playing) {
        btnPlay.setImageResource(playing ? R.drawable.ic_pause_white_36dp : R.drawable.ic_play_arrow_white_36dp);
    }

    public void updateSleepTime(long time) {
        // Example: 90000 ms shows 01:30; 0 or less hides the label, and the clamp keeps its text
        // at 00:00.
        tvSleepTimer.setVisibility(time > 0 ? View.VISIBLE : View.INVISIBLE);
        tvSleepTimer.setText(activity().formatTime(Math.max(time, 0)));
    }

    public void onPlayerExpanded() {
        updateInfo(false);
        // The stream volume is read again on expand, so a change made elsewhere while collapsed
        // shows.
        seekVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    public void applyTheme() {
        // requireView throws if the fragment has no view yet.
        activity().updateBackground(requireView());
    }

    public void increaseVolume() {
        setVolume(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + 1);
    }

    public void decreaseVolume() {
        setVolume(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) - 1);
    }

    private void setVolume(int volume) {
        // Clamps to 0..max for the stream; with a max of 15, increasing from 15 asks for 16 and
        // gets 15, and decreasing from 0 stays at 0.
        volume = Math.max(0, Math.min(volume, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)));
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        // Flag 0 changes the volume without showing the system volume UI or playing a sound.
        seekVolume.setProgress(volume);
    }
}
