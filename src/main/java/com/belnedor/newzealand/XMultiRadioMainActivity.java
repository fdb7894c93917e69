/*
 * Runs the home screen of a radio player. It has a tab pager of lists, a container for genre and
 * search detail lists, and a bottom-sheet player with a small bar that expands into a drag-drop
 * player fragment. refreshUi loads configuration, builds the tabs and registers the broadcast
 * receiver. The first onWindowFocusChanged then creates the bottom sheet and restores the bar from
 * PlayerManager. setPlayerVisible, setSheetDraggable, onKeyDown and collapseIfExpanded all
 * dereference bottomSheet, which is assigned only at that point. Play requests go through
 * playRadio and runWithAd, commands leave through sendServiceAction, and status comes back as
 * broadcasts that ActionReceiver routes to handlePlayerAction or updateCoverArt.
 */
package com.belnedor.newzealand;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.behavior.model.FixAppBarLayoutBehavior;
import com.behavior.model.YPYBottomSheetBehavior;
import com.google.ads.consent.ConsentInformation;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;
import com.belnedor.newzealand.fragment.FragmentDetailList;
import com.belnedor.newzealand.fragment.FragmentDragDrop;
import com.belnedor.newzealand.fragment.FragmentFavorite;
import com.belnedor.newzealand.fragment.FragmentGenre;
import com.belnedor.newzealand.fragment.FragmentTheme;
import com.belnedor.newzealand.fragment.FragmentTopChart;
import com.belnedor.newzealand.model.ConfigureModel;
import com.belnedor.newzealand.model.GenreModel;
import com.belnedor.newzealand.model.RadioModel;
import com.belnedor.newzealand.model.UIConfigModel;
import com.belnedor.newzealand.ypylibs.fragment.YPYFragment;
import com.belnedor.newzealand.ypylibs.fragment.YPYFragmentAdapter;
import com.belnedor.newzealand.ypylibs.imageloader.GlideImageLoader;
import com.newzealandradio.online.R;

import java.util.ArrayList;

import unnamed.ActionCallback;
import unnamed.AdManager;
import unnamed.AppUtils;
import unnamed.IntentHelper;
import unnamed.MainBinding;
import unnamed.MediaInfo;
import unnamed.NetworkUtil;
import unnamed.PlayableItem;
import unnamed.PlayerManager;
import unnamed.SearchListener;
import androidx.core.view.ViewCompat;

/**
 * Implements OnClickListener only for the three small-bar buttons, which refreshUi wires to this
 * activity.
 */
public class XMultiRadioMainActivity extends XRadioFragmentActivity<MainBinding>
        implements View.OnClickListener {

    /**
     * Extra key shared by every player broadcast: the cover-art action reads it as a string, and
     * every other action reads it as a long.
     */
    private static final String EXTRA_VALUE = "value";
    /**
     * Tab pages in tab order: top chart, genre when enabled, favorites, then themes when enabled.
     * setupTabs adds tabs under the same conditions, so a fragment's index always equals its tab
     * position.
     */
    private final ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Set by onNetworkLost while playback is running and cleared by onNetworkAvailable, which
     * then toggles playback. While it is set and there is no network, onClick refuses player
     * buttons.
     */
    public boolean connectionLost;
    /**
     * Page to show first. refreshUi restores it from "view_pager_index" before setupTabs reads it.
     */
    private int pagerIndex = 0;

    /**
     * Assigned only in setupBottomSheet, so it stays null until the window first gains focus.
     */
    private YPYBottomSheetBehavior<RelativeLayout> bottomSheet;
    private ConfigureModel configure;
    private UIConfigModel uiConfig;
    private FragmentDragDrop dragDropFragment;
    private FragmentTopChart topChartFragment;
    private FragmentFavorite favoriteFragment;
    /**
     * Ensures restorePlaybackState runs on the first focus gain only, not on each later focus
     * change.
     */
    private boolean initialized;
    /**
     * Counts runWithAd calls for the life of the activity; it is never reset, and its value modulo
     * 3 picks when an ad is shown.
     */
    private int actionCounter;
    /**
     * Non-null exactly while the receiver is registered. registerPlayerReceiver checks it to avoid
     * registering twice, and onDestroy clears it after unregistering.
     */
    private ActionReceiver actionReceiver;
    /**
     * Collapsed sheet height in pixels. It doubles as the bottom padding of the pager and
     * container while the player bar is visible, so list ends are not hidden behind the bar.
     */
    private int peekHeight;
    /**
     * Base passed to RadioModel.getArtWork when building image URLs. It is null when there is no
     * configuration model.
     */
    public String urlEndPoint;

    /**
     * Requests STATE_EXPANDED. It only acts when the sheet is not already expanded, then locks
     * dragging so the full player stays open.
     */
    private void expandPlayer() {
        int state = bottomSheet.getState();
        if (state != YPYBottomSheetBehavior.STATE_EXPANDED) {
            bottomSheet.setState(YPYBottomSheetBehavior.STATE_EXPANDED);
            if (dragDropFragment != null) {
                dragDropFragment.onPlayerExpanded();
            }
            setSheetDraggable(false);
        }
    }

    /**
     * Receives the player broadcast. The sub-action name travels in the KEY_ACTION extra, and its
     * payload in EXTRA_VALUE.
     */
    private class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                try {
                    String action = intent.getAction();
                    // Accepts only the package-prefixed action that registerPlayerReceiver filters
                    // on.
                    if (action != null && !TextUtils.isEmpty(action)
                            && action.equals(getPackageName() + ".action.ACTION_BROADCAST_PLAYER")) {
                        String actionName = intent.getStringExtra("KEY_ACTION");
                        if (!TextUtils.isEmpty(actionName)) {
                            // The cover-art action is the only one that carries a string. All
                            // others are read as a long, which is -1 when the extra is absent.
                            if (actionName.equalsIgnoreCase(".action.ACTION_UPDATE_COVER_ART")) {
                                String coverArt = intent.getStringExtra(EXTRA_VALUE);
                                updateCoverArt(coverArt);
                            } else {
                                long value = intent.getLongExtra(EXTRA_VALUE, -1L);
                                handlePlayerAction(actionName, value);
                            }
                        }
                    }
                } catch (Exception ex) {
                    // Any exception while handling one broadcast is printed and dropped, so
                    // onReceive still returns normally.
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * An empty or null query does nothing. Otherwise the query goes to an existing search list, or
     * a new one is opened.
     */
    private void performSearch(String query) {
        if (!TextUtils.isEmpty(query)) {
            hideVirtualKeyboard();
            // Reuses a search list already in the fragment manager, so repeated searches restart
            // that list instead of stacking new ones.
            FragmentDetailList fragmentSearch = (FragmentDetailList) getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_DETAIL_SEARCH");
            if (fragmentSearch != null) {
                fragmentSearch.startSearch(query);
            } else {
                // More results are allowed only for an online app; without a configuration model
                // this stays false.
                boolean allowMore = false;
                if (configure != null) {
                    allowMore = configure.isOnlineApp();
                }
                // Returns to the home screen before switching to detail mode and pushing the
                // search list into the container.
                backToHome();
                setActionBarTitle(R.string.title_search);
                setDetailMode(true);
                Bundle args = new Bundle();
                args.putInt("type", 8);
                args.putBoolean("allow_more", allowMore);
                args.putString("search_data", query);
                args.putBoolean("read_cache", false);
                args.putBoolean("allow_refresh", false);
                args.putString("name_screen", getString(R.string.title_search));
                goToFragment("TAG_FRAGMENT_DETAIL_SEARCH", R.id.container, FragmentDetailList.class.getName(), 0, args);
            }
        }
    }

    /**
     * Keeps the two favorite views in step: the favorites tab reloads, and the expanded player
     * updates its favorite state for radioId.
     */
    private void refreshFavoriteState(long radioId, boolean favorite) {
        if (favoriteFragment != null) {
            favoriteFragment.refreshFavorites();
        }
        if (dragDropFragment != null) {
            dragDropFragment.updateFavoriteState(radioId, favorite);
        }
    }

    /**
     * Tapping the small bar opens the full player through expandPlayer.
     */
    private void onPlayerBarClick(View view) {
        expandPlayer();
    }

    private void startRadioPlayback(RadioModel model, ArrayList list) {
        playRadioList(model, list);
    }

    /**
     * Shows the bar and artwork for the chosen radio first, then swaps the playlist only when its
     * contents differ and starts playback.
     */
    private void playRadioList(RadioModel radioModel, ArrayList<RadioModel> list) {
        updateNowPlaying(radioModel, true);
        String artWork = null;
        if (radioModel != null) {
            artWork = radioModel.getArtWork(urlEndPoint);
        }
        if (dragDropFragment != null) {
            dragDropFragment.updateImage(artWork);
        }
        if (list != null) {
            int size = list.size();
            // A null or empty list leaves the playlist alone and skips playModel, so no play
            // command is sent.
            if (size > 0) {
                ArrayList<RadioModel> radios = PlayerManager.getInstance().getPlaylist();
                boolean same = false;
                if (radios != null) {
                    // With no playlist yet, same stays false and the new list is installed.
                    same = dataManager.isSameList(radios, list);
                }
                if (!same) {
                    // ArrayList.clone gives a separate list object, so later adds or removes on
                    // the caller's list do not change the player's playlist.
                    ArrayList finalList = (ArrayList) list.clone();
                    PlayerManager.getInstance().setPlaylist(finalList);
                }
                playModel(radioModel);
            }
        }
    }

    /**
     * Must run before setupTabs and applyFullBackground, since both read configure and uiConfig,
     * and before any artwork lookup that uses urlEndPoint.
     */
    private void initConfig() {
        configure = dataManager.getConfigureModel();
        uiConfig = dataManager.getUIConfigModel();
        setupToolbar();
        setActionBarColor(0);
        setActionBarTitle(R.string.title_home_screen);
        if (configure != null) {
            urlEndPoint = configure.getUrlEndPoint();
        } else {
            urlEndPoint = null;
        }
    }

    /**
     * The sheet is built first because setPlayerVisible reads its state. The bar is then shown
     * only if something is playing, and its loading, play state, text and cover are taken from
     * PlayerManager.
     */
    private void restorePlaybackState() {
        setupBottomSheet();
        boolean hasData = isPlaying();
        setPlayerVisible(hasData);
        if (hasData) {
            boolean playing = PlayerManager.getInstance().isPlaying();
            boolean loading = PlayerManager.getInstance().isLoading();
            setLoadingState(loading);
            setPlayingState(playing);
            refreshNowPlaying(true);
            String coverArt = null;
            // Prefers the stream's current metadata artwork; with none, updateCoverArt falls back
            // to the radio's own artwork.
            MediaInfo.TrackMetadata metaData = PlayerManager.getInstance().getCurrentMetadata();
            if (metaData != null) {
                coverArt = metaData.artworkUrl;
            }
            updateCoverArt(coverArt);
        }
    }

    /**
     * Only a getIsFullBg value of 1 clears the pager, container and content backgrounds and tints
     * the tabs. Any other value, or a missing UI config, leaves them unchanged.
     */
    private void applyFullBackground() {
        try {
            int fullBackground = 0;
            if (uiConfig != null) {
                fullBackground = uiConfig.getIsFullBg();
            }
            if (fullBackground == 1) {
                binding.layoutContainer.setBackgroundColor(Color.TRANSPARENT);
                binding.viewPager.setBackgroundColor(Color.TRANSPARENT);
                binding.tabLayout.setBackgroundColor(getResources().getColor(R.color.tab_overlay_color));
                if (contentLayout != null) {
                    contentLayout.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void setupBottomSheet() {
        // Returning true consumes every touch on this view, so taps on it never reach the views
        // behind it.
        findViewById(R.id.img_fake_touch).setOnTouchListener((v, event) -> {
            return true;
        });
        peekHeight = getResources().getDimensionPixelOffset(R.dimen.size_img_big);
        binding.layoutPlayer.layoutSmallPlayer.setOnClickListener(v -> onPlayerBarClick(v));
        // The cast requires the player root's layout behavior to be a YPYBottomSheetBehavior;
        // otherwise a ClassCastException is thrown here.
        bottomSheet = (YPYBottomSheetBehavior) BottomSheetBehavior.from(binding.layoutPlayer.getRoot());
        bottomSheet.setPeekHeight(peekHeight);
        bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        bottomSheet.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            // State kept per callback: the previous slide offset, and whether the app bar was
            // already collapsed during the current upward drag.
            float beforeSlideOffset;
            boolean isScroll;

            @Override
            public void onSlide(View view, float slideOffset) {
                try {
                    // Collapses the app bar once per upward drag. For example, offsets 0.1 then
                    // 0.2 trigger it, a later 0.3 does not, and isScroll is reset only when the
                    // sheet collapses.
                    if (beforeSlideOffset > 0 && slideOffset > beforeSlideOffset && !isScroll) {
                        setAppBarExpanded(false);
                        isScroll = true;
                    }
                    beforeSlideOffset = slideOffset;
                    binding.layoutPlayer.layoutSmallPlayer.setVisibility(View.VISIBLE);
                    binding.layoutPlayer.layoutDragDrop.setVisibility(View.VISIBLE);
                    // Cross-fades the two player views. At offset 0.25 the small bar has alpha
                    // 0.75 and the drag-drop view has alpha 0.25.
                    binding.layoutPlayer.layoutSmallPlayer.setAlpha(1f - slideOffset);
                    binding.layoutPlayer.layoutDragDrop.setAlpha(slideOffset);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onStateChanged(View view, int state) {
                try {
                    // Once expanded, dragging is locked so the full player stays open. Back
                    // handling or a stop collapses it.
                    if (state == BottomSheetBehavior.STATE_EXPANDED) {
                        setAppBarExpanded(false);
                        setPlayerExpanded(true);
                        setSheetDraggable(false);
                    } else if (state == BottomSheetBehavior.STATE_COLLAPSED) {
                        isScroll = false;
                        setAppBarExpanded(true);
                        setSheetDraggable(true);
                        setPlayerExpanded(false);
                        boolean isPlaying = isPlaying();
                        if (!isPlaying) {
                            setPlayerVisible(false);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        // The sheet starts hidden; restorePlaybackState or updateNowPlaying shows it.
        setPlayerVisible(false);
    }

    /**
     * Builds the tabs and their fragments under the same conditions and in the same order, then
     * links pager and tabs in both directions.
     */
    private void setupTabs() {
        binding.tabLayout.setTabTextColors(getResources().getColor(R.color.tab_text_normal_color),
                getResources().getColor(R.color.tab_text_focus_color));
        binding.tabLayout.setTabMode(TabLayout.MODE_FIXED);
        binding.tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        binding.tabLayout.setTabRippleColor(null);
        ViewCompat.setElevation(binding.tabLayout, 0.0f);
        binding.viewPager.setPagingEnabled(true);
        // Defaults of 5 and 3 keep the discover and themes tabs when there is no UI config. A
        // configured value of 0 or less drops that tab and its fragment.
        int genre = 5;
        if (uiConfig != null) {
            genre = uiConfig.getUiGenre();
        }
        int theme = 3;
        if (uiConfig != null) {
            theme = uiConfig.getUiThemes();
        }
        boolean isOnlineApp = false;
        if (configure != null) {
            isOnlineApp = configure.isOnlineApp();
        }
        TabLayout.Tab tabTopChart = binding.tabLayout.newTab();
        tabTopChart.setText(R.string.title_tab_top_chart);
        binding.tabLayout.addTab(tabTopChart);
        if (genre > 0) {
            TabLayout.Tab tabDiscover = binding.tabLayout.newTab();
            tabDiscover.setText(R.string.title_tab_discover);
            binding.tabLayout.addTab(tabDiscover);
        }
        TabLayout.Tab tabFavorite = binding.tabLayout.newTab();
        tabFavorite.setText(R.string.title_tab_favorite);
        binding.tabLayout.addTab(tabFavorite);
        if (theme > 0) {
            TabLayout.Tab tabThemes = binding.tabLayout.newTab();
            tabThemes.setText(R.string.title_tab_themes);
            binding.tabLayout.addTab(tabThemes);
        }
        Bundle args = new Bundle();
        args.putInt("type", 2);
        args.putBoolean("is_tab", true);
        args.putBoolean("read_cache", true);
        args.putBoolean("allow_more", isOnlineApp);
        args.putBoolean("allow_refresh", isOnlineApp);
        args.putBoolean("cache_when_no_data", true);
        // Fragments are created through the manager's FragmentFactory and given their argument
        // bundles before they are handed to the adapter.
        topChartFragment = (FragmentTopChart) getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), FragmentTopChart.class.getName());
        topChartFragment.setArguments(args);
        fragments.add(topChartFragment);
        if (genre > 0) {
            Bundle argsGenre = new Bundle();
            argsGenre.putInt("type", 3);
            argsGenre.putBoolean("is_tab", true);
            argsGenre.putBoolean("read_cache", true);
            argsGenre.putBoolean("allow_refresh", isOnlineApp);
            argsGenre.putBoolean("cache_when_no_data", true);
            FragmentGenre fragmentGenre = (FragmentGenre) getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), FragmentGenre.class.getName());
            fragmentGenre.setArguments(argsGenre);
            fragments.add(fragmentGenre);
        }
        Bundle argsFavorites = new Bundle();
        argsFavorites.putInt("type", 5);
        argsFavorites.putBoolean("is_tab", true);
        argsFavorites.putBoolean("offline_data", true);
        argsFavorites.putBoolean("allow_refresh", false);
        argsFavorites.putBoolean("allow_show_no_data", false);
        favoriteFragment = (FragmentFavorite) getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), FragmentFavorite.class.getName());
        favoriteFragment.setArguments(argsFavorites);
        fragments.add(favoriteFragment);
        if (theme > 0) {
            Bundle argsTheme = new Bundle();
            argsTheme.putInt("type", 4);
            argsTheme.putBoolean("is_tab", true);
            argsTheme.putBoolean("allow_more", true);
            argsTheme.putBoolean("read_cache", true);
            argsTheme.putBoolean("cache_when_no_data", true);
            FragmentTheme fragmentTheme = (FragmentTheme) getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), FragmentTheme.class.getName());
            fragmentTheme.setArguments(argsTheme);
            fragments.add(fragmentTheme);
        }
        ((YPYFragment) fragments.get(pagerIndex)).setFirstInTab(true);
        YPYFragmentAdapter adapter = new YPYFragmentAdapter(getSupportFragmentManager(), fragments, binding.viewPager);
        binding.viewPager.setAdapter(adapter);
        // Keeps every page alive, so switching tabs does not destroy and rebuild the lists.
        binding.viewPager.setOffscreenPageLimit(fragments.size());
        // Moves the tab indicator as the pager scrolls; the override only forwards to the parent.
        binding.viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(binding.tabLayout) {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });
        // Selecting a tab moves the pager and asks that page to load its data, with the app bar
        // expanded and the keyboard hidden.
        binding.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                hideVirtualKeyboard();
                int position = tab.getPosition();
                setAppBarExpanded(true);
                binding.viewPager.setCurrentItem(position);
                ((YPYFragment) fragments.get(position)).startLoadData();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        binding.viewPager.setCurrentItem(pagerIndex);
    }

    private void setPlayerExpanded(boolean isExpand) {
        // The small bar is removed from layout when expanded, but the drag-drop view only becomes
        // INVISIBLE when collapsed, so it keeps its space.
        binding.layoutPlayer.layoutSmallPlayer.setVisibility(isExpand ? View.GONE : View.VISIBLE);
        binding.layoutPlayer.layoutDragDrop.setVisibility(isExpand ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * A request to hide is ignored while the sheet is expanded. Showing always applies, with
     * peekHeight as bottom padding; for example, a peek of 120 pixels pads the pager and container
     * by 120.
     */
    private void setPlayerVisible(boolean visible) {
        int state = bottomSheet.getState();
        if (state == BottomSheetBehavior.STATE_EXPANDED) {
            if (!visible) {
                return;
            }
        }
        binding.layoutPlayer.getRoot().setVisibility(visible ? View.VISIBLE : View.GONE);
        binding.viewPager.setPadding(0, 0, 0, visible ? peekHeight : 0);
        binding.layoutContainer.setPadding(0, 0, 0, visible ? peekHeight : 0);
        if (!visible) {
            // Hiding also forces the sheet to collapse, so it is collapsed whenever it is shown
            // again.
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /**
     * A null radio changes nothing. Otherwise the bar is shown and filled with the radio's name,
     * info and image, and the drag-drop view is refreshed.
     */
    private void updateNowPlaying(RadioModel radioModel, boolean isShowBarPlayer) {
        if (radioModel != null) {
            try {
                setPlayerVisible(true);
                // The name is parsed as HTML, so entities and tags in it are rendered rather than
                // shown as text.
                binding.layoutPlayer.tvName.setText(Html.fromHtml(radioModel.getName()));
                String metaData = radioModel.getMetaData();
                // The info text falls back in order: metadata, then tags, then the "unknown"
                // string.
                if (TextUtils.isEmpty(metaData)) {
                    metaData = radioModel.getTags();
                    if (TextUtils.isEmpty(metaData)) {
                        metaData = getString(R.string.title_unknown);
                    }
                }
                binding.layoutPlayer.tvInfo.setText(metaData);
                binding.layoutPlayer.tvInfo.setSelected(true);
                String artWork = radioModel.getArtWork(urlEndPoint);
                if (!TextUtils.isEmpty(artWork)) {
                    GlideImageLoader.displayImage(this, binding.layoutPlayer.imgSong, artWork, R.drawable.ic_rect_img_default);
                } else {
                    binding.layoutPlayer.imgSong.setImageResource(R.drawable.ic_rect_img_default);
                }
                if (dragDropFragment != null) {
                    dragDropFragment.updateInfo(isShowBarPlayer);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Refreshes the bar from whatever radio PlayerManager currently holds, which may be null and
     * then changes nothing.
     */
    private void refreshNowPlaying(boolean isShowBarPlayer) {
        RadioModel radio = PlayerManager.getInstance().getCurrentRadio();
        updateNowPlaying(radio, isShowBarPlayer);
    }

    public void setSheetDraggable(boolean draggable) {
        this.bottomSheet.setDraggable(draggable);
    }

    @Override
    protected MainBinding createBinding() {
        return MainBinding.inflate(getLayoutInflater());
    }

    /**
     * Opens a detail list for one genre, identified by its id in "cat_id". A null genre is
     * ignored.
     */
    public void openGenre(GenreModel genre) {
        if (genre != null) {
            boolean isOnlineApp = false;
            if (configure != null) {
                isOnlineApp = configure.isOnlineApp();
            }
            setActionBarTitleText(genre.getName());
            setDetailMode(true);
            Bundle args = new Bundle();
            args.putInt("type", 7);
            args.putBoolean("allow_more", true);
            args.putBoolean("read_cache", false);
            args.putBoolean("allow_refresh", true);
            args.putString("name_screen", genre.getName());
            args.putBoolean("allow_refresh", isOnlineApp);
            args.putLong("cat_id", genre.getId());
            // When there is a current fragment tag, the genre list is opened from it, so that
            // screen can be returned to; otherwise the list opens without a back target.
            String backTo = getCurrentFragmentTag();
            if (TextUtils.isEmpty(backTo)) {
                goToFragment("TAG_FRAGMENT_DETAIL_GENRE", R.id.container, FragmentDetailList.class.getName(), 0, args);
            } else {
                goToFragmentFromTag("TAG_FRAGMENT_DETAIL_GENRE", R.id.container, FragmentDetailList.class.getName(), backTo, args);
            }
        }
    }

    /**
     * Back is handled in order: collapse the full player, then the superclass stack, then leave
     * detail mode through backToHome. It returns false only when none of these applies.
     */
    @Override
    public boolean handleBackPressed() {
        if (collapseIfExpanded()) {
            return true;
        }
        boolean resultBack = super.handleBackPressed();
        if (resultBack) {
            return true;
        }
        if (backToHome()) {
            setDetailMode(false);
            return true;
        }
        return false;
    }

    /**
     * The first three checks and the complete check are separate ifs, and the rest form one
     * else-if chain. Names are compared ignoring case, and each name equals at most one of these
     * strings, so only one branch acts per call.
     */
    public void handlePlayerAction(String actionName, long value) {
        if (actionName.equalsIgnoreCase(".action.ACTION_LOADING")) {
            setLoadingState(true);
            // While a stream loads, the bar and the expanded player show the current radio's info
            // and artwork along with the spinner.
            refreshNowPlaying(true);
            if (dragDropFragment != null) {
                dragDropFragment.showLoading(true);
                dragDropFragment.updateInfo(false);
                RadioModel radio = PlayerManager.getInstance().getCurrentRadio();
                String imageUrl = null;
                if (radio != null) {
                    imageUrl = radio.getArtWork(urlEndPoint);
                }
                dragDropFragment.updateImage(imageUrl);
            }
        }
        if (actionName.equalsIgnoreCase(".action.ACTION_DIMINISH_LOADING")) {
            setLoadingState(false);
            if (dragDropFragment != null) {
                dragDropFragment.showLoading(false);
                dragDropFragment.onLoadingDone();
            }
        }
        if (actionName.equalsIgnoreCase(".action.ACTION_RESET_INFO")) {
            if (dragDropFragment != null) {
                dragDropFragment.updateInfo(false);
                dragDropFragment.updateImage(null);
            }
        }
        if (actionName.equalsIgnoreCase(".action.ACTION_COMPLETE")) {
            // End of stream keeps the bar visible but shows the ended text and clears the expanded
            // player's image.
            setPlayingState(false);
            binding.layoutPlayer.tvInfo.setText(R.string.info_radio_ended_title);
            if (dragDropFragment != null) {
                dragDropFragment.onPlaybackEnded();
                dragDropFragment.updateImage(null);
            }
        }
        if (actionName.equalsIgnoreCase(".action.ACTION_CONNECTION_LOST")) {
            setPlayingState(false);
            binding.layoutPlayer.tvInfo.setText(R.string.info_radio_ended_title);
            if (dragDropFragment != null) {
                dragDropFragment.onPlaybackEnded();
                dragDropFragment.updateImage(null);
            }
        } else if (actionName.equalsIgnoreCase(".action.ACTION_BUFFERING")) {
            // The small bar shows its spinner, while the expanded player hides its own spinner and
            // shows the buffering value from the broadcast instead.
            setLoadingState(true);
            if (dragDropFragment != null) {
                dragDropFragment.showLoading(false);
                dragDropFragment.updateBuffering(value);
            }
        } else if (actionName.equalsIgnoreCase(".action.ACTION_PAUSE")) {
            setPlayingState(false);
        } else if (actionName.equalsIgnoreCase(".action.ACTION_PLAY")) {
            setPlayingState(true);
        } else if (actionName.equalsIgnoreCase(".action.ACTION_STOP") || actionName.equalsIgnoreCase(".action.ACTION_ERROR")) {
            setPlayingState(false);
            // setPlayerVisible ignores a hide while expanded. collapseIfExpanded then collapses
            // the sheet, and the collapsed callback hides the bar once isPlaying is false.
            setPlayerVisible(false);
            if (dragDropFragment != null) {
                dragDropFragment.updateSleepTime(0L);
                dragDropFragment.updatePlayState(false);
            }
            collapseIfExpanded();
            if (actionName.equalsIgnoreCase(".action.ACTION_ERROR")) {
                // An error toast says "play error" when online and "connect to play" when offline.
                boolean hasConnect = NetworkUtil.isOnline(this);
                showToast(hasConnect ? R.string.info_play_error : R.string.info_connect_to_play);
            }
        } else if (actionName.equalsIgnoreCase(".action.ACTION_UPDATE_INFO")) {
            refreshNowPlaying(false);
        } else if (actionName.equalsIgnoreCase(".action.ACTION_UPDATE_SLEEP_MODE")) {
            if (dragDropFragment != null) {
                dragDropFragment.updateSleepTime(value);
            }
        }
    }

    /**
     * An empty coverArt falls back to the current radio's artwork. If that is also empty, the
     * default image is used. Any exception is printed and leaves the image unchanged.
     */
    public void updateCoverArt(String coverArt) {
        try {
            String imageUrl = coverArt;
            if (TextUtils.isEmpty(imageUrl)) {
                imageUrl = PlayerManager.getInstance().getCurrentRadio().getArtWork(urlEndPoint);
            }
            if (!TextUtils.isEmpty(imageUrl)) {
                GlideImageLoader.displayImage(this, binding.layoutPlayer.imgSong, imageUrl, R.drawable.ic_rect_img_default);
            } else {
                binding.layoutPlayer.imgSong.setImageResource(R.drawable.ic_rect_img_default);
            }
            if (dragDropFragment != null) {
                dragDropFragment.updateImage(imageUrl);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Calling it again while registered does nothing, so the receiver is registered at most once.
     */
    public void registerPlayerReceiver() {
        if (actionReceiver != null) {
            return;
        }
        actionReceiver = new ActionReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(getPackageName() + ".action.ACTION_BROADCAST_PLAYER");
        registerReceiver(actionReceiver, intentFilter);
    }

    /**
     * Gives each tab fragment, in tab order, a chance to consume back; the first that does stops
     * the loop. If none does, the superclass handles it.
     */
    @Override
    public boolean handleFragmentBackPressed() {
        try {
            if (fragments != null) {
                int size = fragments.size();
                if (size > 0) {
                    for (int i = 0; i < fragments.size(); i++) {
                        Fragment fragment = fragments.get(i);
                        if (fragment instanceof YPYFragment) {
                            if (((YPYFragment) fragment).onBackPressed()) {
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return super.handleFragmentBackPressed();
    }

    public void setAppBarExpanded(boolean isExpanded) {
        binding.appBar.setExpanded(isExpanded);
    }

    public void setDetailMode(boolean isDetail) {
        // Detail mode shows the container and hides the tabs and pager; leaving it reverses this
        // and restores the home title.
        binding.layoutContainer.setVisibility(isDetail ? View.VISIBLE : View.GONE);
        binding.tabLayout.setVisibility(isDetail ? View.GONE : View.VISIBLE);
        binding.viewPager.setVisibility(isDetail ? View.GONE : View.VISIBLE);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(isDetail);
            getSupportActionBar().setHomeButtonEnabled(isDetail);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowCustomEnabled(false);
            if (isDetail) {
                setAppBarExpanded(true);
                getSupportActionBar().setHomeAsUpIndicator(homeIndicator);
            } else {
                setActionBarTitle(R.string.title_home_screen);
            }
        }
    }

    /**
     * Buttons become INVISIBLE rather than GONE, so the bar keeps its layout while the spinner
     * shows in their place.
     */
    public void setLoadingState(boolean isLoading) {
        binding.layoutPlayer.btnSmallPlay.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
        binding.layoutPlayer.btnSmallNext.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
        binding.layoutPlayer.btnSmallPrev.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
        binding.layoutPlayer.progressLoading.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    // Every third request goes through the interstitial ad first
    public void runWithAd(ActionCallback task) {
        // The counter rises before the check, so calls 3, 6, 9 and so on go through adScheduler.
        // With no adScheduler, the counter still advances and every task runs directly.
        actionCounter++;
        if (adScheduler != null && (actionCounter % 3 == 0)) {
            adScheduler.showAd(task);
        } else {
            if (task != null) {
                task.onAction();
            }
        }
    }

    /**
     * The play icon is reset before the request, and ACTION_PLAY is sent only when PlayerManager
     * accepts the radio. Any exception sends ACTION_STOP instead.
     */
    public void playModel(RadioModel radioModel) {
        try {
            binding.layoutPlayer.btnSmallPlay.setImageResource(R.drawable.ic_play_arrow_white_36dp);
            if (PlayerManager.getInstance().setCurrentRadio(radioModel)) {
                sendServiceAction(".action.ACTION_PLAY");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            binding.layoutPlayer.btnSmallPlay.setImageResource(R.drawable.ic_play_arrow_white_36dp);
            sendServiceAction(".action.ACTION_STOP");
        }
    }

    /**
     * Offline, a play request only shows a toast, after stopping a prepared player unless the
     * connection was already marked lost. Online, a tap on the radio already current is ignored,
     * and any other radio starts through runWithAd.
     */
    public void playRadio(RadioModel radioModel, ArrayList<RadioModel> radios) {
        boolean connect = NetworkUtil.isOnline(this);
        if (!connect) {
            if (connectionLost) {
                showToast(R.string.info_connect_to_play);
            } else {
                if (PlayerManager.getInstance().isPrepared()) {
                    sendServiceAction(".action.ACTION_STOP");
                }
                showToast(R.string.info_connect_to_play);
            }
        } else {
            PlayableItem playing = PlayerManager.getInstance().getCurrentRadio();
            if (playing != null && playing.equals(radioModel)) {
                return;
            }
            runWithAd(() -> startRadioPlayback(radioModel, radios));
        }
    }

    /**
     * The top chart is updated on the calling thread. The favorites tab and the expanded player
     * are updated on the UI thread.
     */
    @Override
    public void notifyFavoriteChanged(int position, long id, boolean isAdd) {
        super.notifyFavoriteChanged(position, id, isAdd);
        if (topChartFragment != null) {
            topChartFragment.updateFavorite(id, isAdd);
        }
        runOnUiThread(() -> {
            refreshFavoriteState(id, isAdd);
        });
    }

    /**
     * Marks the app as not running, then stops the stream if one is playing, or otherwise releases
     * the player, before the superclass exits.
     */
    @Override
    public void onExitApp() {
        AppUtils.setAppRunning(this, false);
        onDataReady();
        boolean isPlaying = isPlaying();
        if (isPlaying) {
            sendServiceAction(".action.ACTION_STOP");
        } else {
            PlayerManager.getInstance().release();
        }
        super.onExitApp();
    }

    /**
     * Order matters: pagerIndex is restored before setupTabs reads it, config is loaded before
     * tabs and background use it, and dragDropFragment is found before anything forwards to it.
     */
    @Override
    public void refreshUi() {
        super.refreshUi();
        AppUtils.setAppRunning(this, true);
        if (savedInstanceState != null) {
            pagerIndex = savedInstanceState.getInt("view_pager_index", 0);
        }
        onDataReady();
        initConfig();
        ((CoordinatorLayout.LayoutParams) binding.appBar.getLayoutParams()).setBehavior(new FixAppBarLayoutBehavior());
        setAllowPressBackToExit(true);
        // Taken from the layout and may be null; every use in this class checks for null first.
        dragDropFragment = (FragmentDragDrop) getSupportFragmentManager().findFragmentById(R.id.fragment_drag_drop);
        findViewById(R.id.img_touch).setOnTouchListener((v, event) -> {
            return true;
        });
        binding.layoutPlayer.btnSmallPrev.setOnClickListener(this);
        binding.layoutPlayer.btnSmallNext.setOnClickListener(this);
        binding.layoutPlayer.btnSmallPlay.setOnClickListener(this);
        setupTabs();
        showRateDialog();
        applyFullBackground();
        registerPlayerReceiver();
        // When the fragment stack is not empty, as after re-creation, detail mode is restored and
        // the title is taken from the top fragment's screen name, if it has one.
        if (fragmentStack != null && fragmentStack.size() > 0) {
            setDetailMode(true);
            YPYFragment fragment = (YPYFragment) fragmentStack.get(fragmentStack.size() - 1);
            if (!TextUtils.isEmpty(fragment.getScreenName())) {
                setActionBarTitleText(fragment.getScreenName());
            }
        }
    }

    /**
     * Shows pause while playing and play otherwise, and mirrors that state into the expanded
     * player.
     */
    public void setPlayingState(boolean playing) {
        int resId = playing ? R.drawable.ic_pause_white_36dp : R.drawable.ic_play_arrow_white_36dp;
        binding.layoutPlayer.btnSmallPlay.setImageResource(resId);
        if (dragDropFragment != null) {
            dragDropFragment.updatePlayState(playing);
        }
    }

    /**
     * The flag is set only when something was playing, so only an interrupted stream is resumed
     * later.
     */
    @Override
    public void onNetworkLost() {
        super.onNetworkLost();
        boolean playing = isPlaying();
        if (playing) {
            connectionLost = true;
            sendServiceAction(".action.ACTION_CONNECTION_LOST");
        }
    }

    @Override
    public void setupRtlLayout() {
        super.setupRtlLayout();
        binding.layoutPlayer.tvName.setGravity(Gravity.RIGHT | Gravity.END);
        binding.layoutPlayer.tvInfo.setGravity(Gravity.RIGHT | Gravity.END);
        binding.layoutPlayer.btnSmallPrev.setImageResource(R.drawable.ic_skip_previous_white_36dp);
        binding.layoutPlayer.btnSmallNext.setImageResource(R.drawable.ic_skip_next_white_36dp);
    }

    /**
     * Resumes only a stream that onNetworkLost interrupted. The flag is cleared before the toggle,
     * so a second network callback does not toggle playback back.
     */
    @Override
    public void onNetworkAvailable() {
        super.onNetworkAvailable();
        boolean playing = isPlaying();
        if (playing) {
            if (connectionLost) {
                connectionLost = false;
                sendServiceAction(".action.ACTION_TOGGLE_PLAYBACK");
            }
        }
    }

    /**
     * While the connection is marked lost and there is still no network, every button press only
     * shows a toast.
     */
    @Override
    public void onClick(View v) {
        if (connectionLost) {
            boolean hasNet = NetworkUtil.isOnline(this);
            if (!hasNet) {
                showToast(R.string.info_connect_to_play);
                return;
            }
        }
        int id = v.getId();
        if (id == R.id.btn_small_next) {
            sendServiceAction(".action.ACTION_NEXT");
        } else if (id == R.id.btn_small_prev) {
            sendServiceAction(".action.ACTION_PREVIOUS");
        } else if (id == R.id.btn_small_play) {
            sendServiceAction(".action.ACTION_TOGGLE_PLAYBACK");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.menu_main, menu);
            // Each social item is shown when its link string is non-empty.
            menu.findItem(R.id.action_facebook).setVisible(!TextUtils.isEmpty("https://www.facebook.com/sampleradio/"));
            menu.findItem(R.id.action_insta).setVisible(!TextUtils.isEmpty("https://play.google.com/store/apps/developer?id=Sample+Radio+Studio"));
            menu.findItem(R.id.action_website).setVisible(!TextUtils.isEmpty("https://www.facebook.com/sampleradio/"));
            menu.findItem(R.id.action_twitter).setVisible(!TextUtils.isEmpty("https://www.facebook.com/sampleradio/"));
            // The boolean from ConsentInformation's i() decides whether the ad-settings item is
            // shown.
            boolean requestLocationOption = ConsentInformation.getInstance(this).i();
            menu.findItem(R.id.action_setting_ads).setVisible(requestLocationOption);
            setupSearchView(menu, R.id.action_search, new SearchListener() {
                @Override
                public void onSearchExpand() {
                }

                @Override
                public void onQueryChange(String newText) {

                }

                @Override
                public void onSearchClose() {

                }

                // Only submit acts. setQuery with false puts the text back into the view without
                // submitting it again, then performSearch runs the query.
                @Override
                public void onQuerySubmit(String query) {
                    if (!TextUtils.isEmpty(query)) {
                        searchView.setQuery(query, false);
                        performSearch(query);
                    }
                }
            });
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        // The stream is stopped before the receiver is unregistered, so the stop is sent while the
        // activity can still receive updates. A re-creation for a configuration change keeps it.
        boolean isPlaying = isPlaying();
        if (isPlaying && !isChangingConfigurations()) {
            sendServiceAction(".action.ACTION_STOP");
        }
        if (actionReceiver != null) {
            unregisterReceiver(actionReceiver);
            actionReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys change the player volume only while the sheet is expanded. Otherwise they
        // fall through to the superclass and the system.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            int state = bottomSheet.getState();
            if (state == BottomSheetBehavior.STATE_EXPANDED) {
                if (dragDropFragment != null) {
                    dragDropFragment.increaseVolume();
                }
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            int state = bottomSheet.getState();
            if (state == BottomSheetBehavior.STATE_EXPANDED) {
                if (dragDropFragment != null) {
                    dragDropFragment.decreaseVolume();
                }
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) {
            // Media keys act only with a network and something playing; in any other case the key
            // goes to the superclass.
            boolean isConnected = NetworkUtil.isOnline(this);
            if (isConnected) {
                if (isPlaying()) {
                    sendServiceAction(".action.ACTION_NEXT");
                    return true;
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
            boolean isConnected = NetworkUtil.isOnline(this);
            if (isConnected) {
                if (isPlaying()) {
                    sendServiceAction(".action.ACTION_PREVIOUS");
                    return true;
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
            boolean isConnected = NetworkUtil.isOnline(this);
            if (isConnected) {
                if (isPlaying()) {
                    // Pause toggles only a stream that is actually playing, so it never starts
                    // playback.
                    boolean currentPlaying = PlayerManager.getInstance().isPlaying();
                    if (currentPlaying) {
                        sendServiceAction(".action.ACTION_TOGGLE_PLAYBACK");
                        return true;
                    }
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
            boolean isConnected = NetworkUtil.isOnline(this);
            if (isConnected) {
                if (isPlaying()) {
                    boolean currentPlaying = PlayerManager.getInstance().isPlaying();
                    // Play toggles only a prepared stream that is not playing, so it never pauses.
                    if (PlayerManager.getInstance().isPrepared() && !currentPlaying) {
                        sendServiceAction(".action.ACTION_TOGGLE_PLAYBACK");
                        return true;
                    }
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
            boolean isConnected = NetworkUtil.isOnline(this);
            if (isConnected) {
                if (isPlaying()) {
                    sendServiceAction(".action.ACTION_TOGGLE_PLAYBACK");
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_sleep_mode) {
            showSleepTimerDialog();
        } else if (id == R.id.action_rate_me) {
            // The store link is built from this package's name, for both rating and sharing.
            String url = String.format("https://play.google.com/store/apps/details?id=%1$s", getPackageName());
            IntentHelper.gotoUrl(this, url);
            // Opening the store marks the app as rated.
            AppUtils.setRated(this, true);
        } else if (id == R.id.action_share) {
            String url = String.format("https://play.google.com/store/apps/details?id=%1$s", getPackageName());
            String contentShare = String.format(getString(R.string.info_share_app),
                    getString(R.string.app_name), url);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/*");
            shareIntent.putExtra(Intent.EXTRA_TEXT, contentShare);
            startActivity(Intent.createChooser(shareIntent, getString(R.string.title_menu_share)));
        } else if (id == R.id.action_contact_us) {
            IntentHelper.sendEmail(this, "support@radio.example", "", "");
        } else if (id == R.id.action_facebook) {
            openUrl(getString(R.string.title_facebook), "https://www.facebook.com/sampleradio/");
        } else if (id == R.id.action_twitter) {
            openUrl(getString(R.string.title_twitter), "https://www.facebook.com/sampleradio/");
        } else if (id == R.id.action_website) {
            openUrl(getString(R.string.title_website), "https://www.facebook.com/sampleradio/");
        } else if (id == R.id.action_insta) {
            openUrl(getString(R.string.title_instagram), "https://play.google.com/store/apps/developer?id=Sample+Radio+Studio");
        } else if (id == R.id.action_term_of_use) {
            openUrl(getString(R.string.title_term_of_use), "http://yourdomain.com/admin_panel/term_of_use.php");
        } else if (id == R.id.action_privacy_policy) {
            openUrl(getString(R.string.title_privacy_policy), "http://yourdomain.com/admin_panel/privacy_policy.php");
        } else if (id == R.id.action_setting_ads) {
            AdManager.getInstance().showConsentDialog(this, null);
        }
        // Each handled item still returns the superclass result rather than returning true.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current page under the key that refreshUi reads back into pagerIndex.
        int positionPager = binding.viewPager.getCurrentItem();
        if (positionPager >= 0) {
            outState.putInt("view_pager_index", binding.viewPager.getCurrentItem());
        }
    }

    /**
     * The first focus gain is the point where the bottom sheet is built and playback state is
     * restored; failures are printed.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        try {
            if (!initialized) {
                initialized = true;
                restorePlaybackState();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void setupViews() {
        updateBackground(binding.layoutBg);
        if (binding.layoutPlayer.layoutSmallPlayer != null) {
            // A gradient replaces the bar background unless both resolved colors are 0, in which
            // case the existing background stays.
            int startColor = resolveColor(AppUtils.getStartColor(this));
            int endColor = resolveColor(AppUtils.getEndColor(this));
            if (!(startColor == 0 && endColor == 0)) {
                GradientDrawable gd = createGradientDrawable(startColor, 0, endColor);
                binding.layoutPlayer.layoutSmallPlayer.setBackground(gd);
            }
        }
        if (dragDropFragment != null) {
            dragDropFragment.applyTheme();
        }
    }

    /**
     * Returns true only when it actually collapsed an expanded sheet, so back handling knows the
     * press was used. A collapsed sheet is left as it is.
     */
    public boolean collapseIfExpanded() {
        int state = bottomSheet.getState();
        if (state == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
            setSheetDraggable(false);
            return true;
        }
        return false;
    }
}
