/*
 * Inflates the multi-station layout and resolves its background, app bar, tabs, swipeable pager
 * and container, plus a nested LayoutPlayer for the player area. The layout is inflated with no
 * parent, and every view is looked up once by id in the constructor, so a missing id leaves its
 * field null.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.newzealandradio.online.R;

/** Binding for main.xml (multi-station screen). */
public class MainBinding implements ViewBinding {
    private final View root;
    public final View layoutBg;
    public final AppBarLayout appBar;
    public final TabLayout tabLayout;
    public final SwipeViewPager viewPager;
    public final View layoutContainer;
    public final LayoutPlayer layoutPlayer;

    /**
     * Private; instances come from inflate.
     */
    private MainBinding(View root) {
        this.root = root;
        layoutBg = root.findViewById(R.id.layout_bg);
        appBar = root.findViewById(R.id.app_bar);
        tabLayout = root.findViewById(R.id.tab_layout);
        viewPager = root.findViewById(R.id.view_pager);
        layoutContainer = root.findViewById(R.id.layout_container);
        // LayoutPlayer receives the whole screen root and narrows its own lookups itself.
        layoutPlayer = new LayoutPlayer(root);
    }

    public static MainBinding inflate(LayoutInflater inflater) {
        return new MainBinding(inflater.inflate(R.layout.main, null, false));
    }

    @Override
    public View getRoot() {
        return root;
    }

    /** The views of layout_player.xml. */
    public static class LayoutPlayer {
        /**
         * Exposed through getRoot, which returns this player container and not the screen's
         * binding root.
         */
        private final RelativeLayout playerRoot;
        public final View layoutDragDrop;
        public final View layoutSmallPlayer;
        public final ImageView imgSong;
        public final TextView tvName;
        public final TextView tvInfo;
        public final ImageView btnSmallPrev;
        public final ImageView btnSmallPlay;
        public final ImageView btnSmallNext;
        public final View progressLoading;

        LayoutPlayer(View root) {
            playerRoot = root.findViewById(R.id.layout_player);
            layoutDragDrop = root.findViewById(R.id.layout_drag_drop);
            // Has to be found before the lookups below, which search only inside it; without it
            // they throw NullPointerException.
            layoutSmallPlayer = root.findViewById(R.id.layout_small_player);
            // tv_name and tv_info also exist in the drag-drop fragment, so look only in the small player.
            imgSong = layoutSmallPlayer.findViewById(R.id.img_song);
            tvName = layoutSmallPlayer.findViewById(R.id.tv_name);
            tvInfo = layoutSmallPlayer.findViewById(R.id.tv_info);
            btnSmallPrev = layoutSmallPlayer.findViewById(R.id.btn_small_prev);
            btnSmallPlay = layoutSmallPlayer.findViewById(R.id.btn_small_play);
            btnSmallNext = layoutSmallPlayer.findViewById(R.id.btn_small_next);
            progressLoading = layoutSmallPlayer.findViewById(R.id.progress_loading);
        }

        /**
         * Returns the layout_player container, unlike the outer binding's getRoot.
         */
        public RelativeLayout getRoot() {
            return playerRoot;
        }
    }
}
