/*
 * Inflates the single-station layout and resolves its views once, grouping the player controls in
 * the nested PlayerContent. inflate passes no parent, so the root gets layout params only when the
 * caller attaches it. Each field is filled with findViewById from the root: a view missing from
 * the layout leaves its field null, and a view of another type fails with ClassCastException while
 * the binding is built.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.newzealandradio.online.R;
import com.wang.avi.AVLoadingIndicatorView;
import com.warkiz.widget.IndicatorSeekBar;

/** Binding for activity_main.xml (single-station screen). */
public class ActivityMainBinding implements ViewBinding {
    private final View root;
    public final View bgLayout;
    public final ImageView background;
    public final Toolbar toolbar;
    public final PlayerContent playerContent;

    /**
     * Private, so instances come only from inflate and root is always the inflated layout.
     */
    private ActivityMainBinding(View root) {
        this.root = root;
        bgLayout = root.findViewById(R.id.layout_bg_single);
        background = root.findViewById(R.id.img_background);
        toolbar = root.findViewById(R.id.toolbar);
        // PlayerContent searches the same root, so its ids are resolved across the whole screen
        // rather than within one sub-tree.
        playerContent = new PlayerContent(root);
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        return new ActivityMainBinding(inflater.inflate(R.layout.activity_main, null, false));
    }

    @Override
    public View getRoot() {
        return root;
    }

    /** The views of player_content.xml. */
    public static class PlayerContent {
        public final View contentMain;
        public final ImageView ivCover;
        public final TextView tvTitle;
        public final TextView tvQuote;
        public final TextView tvSleepTimer;
        public final TextView tvBuffering;
        public final View layoutPlay;
        /**
         * The pulsing circle behind the play button, of the custom view type in this package.
         */
        public final LoadingButtonView iwLoadingButton;
        public final ImageView vsPlay;
        public final AVLoadingIndicatorView avLoading;
        /**
         * Typed as TextView, so the views with these ids must be TextViews or subclasses of it.
         */
        public final TextView ivVolDown;
        public final IndicatorSeekBar vsVolume;
        public final TextView ivVolUp;
        public final View layoutFacebook;
        public final View layoutTwitter;
        public final View layoutWebsite;
        public final View layoutInstagram;
        /**
         * Social and share controls are typed as Button; the matching layout fields hold their
         * containers.
         */
        public final Button ivFacebook;
        public final Button ivTwitter;
        public final Button ivWebsite;
        public final Button ivInstagram;
        public final Button ivShare;

        PlayerContent(View root) {
            contentMain = root.findViewById(R.id.content_main);
            ivCover = root.findViewById(R.id.img_cover);
            tvTitle = root.findViewById(R.id.tv_title);
            tvQuote = root.findViewById(R.id.tv_quote);
            tvSleepTimer = root.findViewById(R.id.tv_sleep_timer);
            tvBuffering = root.findViewById(R.id.tv_buffering);
            layoutPlay = root.findViewById(R.id.layout_play);
            iwLoadingButton = root.findViewById(R.id.iw_loading_button);
            vsPlay = root.findViewById(R.id.fb_play);
            avLoading = root.findViewById(R.id.av_loading);
            ivVolDown = root.findViewById(R.id.img_vol_down);
            vsVolume = root.findViewById(R.id.seek_volume);
            ivVolUp = root.findViewById(R.id.img_vol_up);
            layoutFacebook = root.findViewById(R.id.layout_facebook);
            layoutTwitter = root.findViewById(R.id.layout_twitter);
            layoutWebsite = root.findViewById(R.id.layout_website);
            layoutInstagram = root.findViewById(R.id.layout_instagram);
            ivFacebook = root.findViewById(R.id.btn_facebook);
            ivTwitter = root.findViewById(R.id.btn_twitter);
            ivWebsite = root.findViewById(R.id.btn_website);
            ivInstagram = root.findViewById(R.id.btn_instagram);
            ivShare = root.findViewById(R.id.btn_share);
        }
    }
}
