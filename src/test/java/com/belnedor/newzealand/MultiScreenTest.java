package com.belnedor.newzealand;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.belnedor.newzealand.fragment.*;
import com.belnedor.newzealand.model.UIConfigModel;
import com.newzealandradio.online.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import unnamed.ActionCallback;
import unnamed.AdManager;
import unnamed.PlayerManager;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MultiScreenTest {
    private ActivityController<XMultiRadioMainActivity> controller;
    private XMultiRadioMainActivity a;

    @Before
    public void open() {
        TestHost.device();
        controller = Robolectric.buildActivity(XMultiRadioMainActivity.class).setup();
        controller.windowFocusChanged(true);
        a = controller.get();
        TestHost.idle(0);
    }

    private void restart() throws Exception {
        controller.pause().stop().destroy();
        dataField("instance").set(null, null);
        open();
    }

    private static Field dataField(String name) throws Exception {
        Field field = DataManager.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private Fragment page(int index) {
        return ((FragmentPagerAdapter) a.binding.viewPager.getAdapter()).getItem(index);
    }

    private Fragment tab(int index) {
        a.binding.tabLayout.getTabAt(index).select();
        return page(index);
    }

    private Fragment detail(String tag) {
        return a.getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_DETAIL_" + tag);
    }

    private String names(Fragment fragment) {
        TestHost.idle(0);
        RecyclerView list = fragment.requireView().findViewById(R.id.recycler_view);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) out.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        return String.join(",", out);
    }

    private View row(Fragment fragment, String name) {
        names(fragment);
        RecyclerView list = fragment.requireView().findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tv_name)).getText().toString().equals(name)) return row;
        }
        throw new AssertionError(name);
    }

    private TextView heart(Fragment fragment, String name) {
        return row(fragment, name).findViewById(R.id.btn_favorite);
    }

    private void tap(Fragment fragment, String name) {
        row(fragment, name).performClick();
        TestHost.idle(0);
    }

    private String tabsAndTitle() {
        StringBuilder out = new StringBuilder(a.getSupportActionBar().getTitle() + ":");
        for (int i = 0; i < a.binding.tabLayout.getTabCount(); i++) out.append(a.binding.tabLayout.getTabAt(i).getText()).append(",");
        return a.binding.tabLayout.getVisibility() == View.VISIBLE ? out.toString() : out + "hidden";
    }

    @Test
    public void tabsLoadTheirListsWhenSelectedAndKeepThePagerIndex() {
        assertEquals("New Zealand Radio:Top chart,Discover,Favorites,Themes,", tabsAndTitle());
        assertEquals(5, names(page(0)).split(",").length);
        assertEquals("", names(page(1)));
        assertEquals("News & Talk,Pop,Rock,Classical", names(tab(1)));
        assertEquals("", names(tab(2)));
        tab(3);
        controller.recreate();
        a = controller.get();
        assertEquals(3, a.binding.viewPager.getCurrentItem());
        assertEquals("Ocean,Sunset,Forest", names(page(3)));
        assertEquals("News & Talk,Pop,Rock,Classical", names(tab(1)));
    }

    @Test
    public void uiConfigZeroHidesDiscoverOrThemesKeepingTabsAndPagesMatched() throws Exception {
        dataField("uiConfigModel").set(DataManager.getInstance(a), new UIConfigModel(new JSONObject("{ui_genre:0,ui_themes:1}")));
        open();
        assertEquals("New Zealand Radio:Top chart,Favorites,Themes,", tabsAndTitle());
        assertEquals("Ocean,Sunset,Forest", names(tab(2)));
        dataField("uiConfigModel").set(DataManager.getInstance(a), new UIConfigModel(new JSONObject("{ui_genre:1,ui_themes:0}")));
        open();
        assertEquals("New Zealand Radio:Top chart,Discover,Favorites,", tabsAndTitle());
        assertTrue(tab(2) instanceof FragmentFavorite);
    }

    @Test
    public void genreOpensItsStationsAndBackReturnsToTheTabs() {
        tap(tab(1), "Pop");
        assertEquals(2, detail("GENRE").requireArguments().getLong("cat_id"));
        assertEquals("Wellington Hits,Dunedin Pop", names(detail("GENRE")));
        assertEquals("Pop:Top chart,Discover,Favorites,Themes,hidden", tabsAndTitle());
        a.onBackPressed();
        assertNull(detail("GENRE"));
        assertEquals("New Zealand Radio:Top chart,Discover,Favorites,Themes,", tabsAndTitle());
    }

    @Test
    public void searchListsMatchingNamesOrTagsReusesItsScreenAndIgnoresBlank() {
        a.searchView.setQuery("  ", true);
        assertNull(detail("SEARCH"));
        a.searchView.setQuery("POP", true);
        Fragment search = detail("SEARCH");
        assertEquals("Wellington Hits,Dunedin Pop", names(search));
        assertEquals("Search:Top chart,Discover,Favorites,Themes,hidden", tabsAndTitle());
        a.searchView.setQuery("rock", true);
        assertSame(search, detail("SEARCH"));
        assertEquals("Christchurch Rock", names(search));
        a.onBackPressed();
        assertNull(detail("SEARCH"));
        assertEquals("New Zealand Radio:Top chart,Discover,Favorites,Themes,", tabsAndTitle());
    }

    @Test
    public void tappedStationPlaysItsListWithEveryThirdRequestThroughTheAd() {
        int[] ads = {0};
        a.adScheduler = new AdManager() {
            @Override
            public void showAd(ActionCallback task) {
                ads[0]++;
                super.showAd(task);
            }
        };
        tap(page(0), "Auckland Talk FM");
        assertEquals("Auckland Talk FM", a.binding.layoutPlayer.tvName.getText().toString());
        assertEquals(DataManager.getInstance(a).getListRadios(2), PlayerManager.getInstance().getPlaylist());
        assertEquals(".action.ACTION_PLAY", shadowOf(a).getNextStartedService().getAction());
        ArrayList<?> playlist = PlayerManager.getInstance().getPlaylist();
        tap(page(0), "Auckland Talk FM");
        assertNull(shadowOf(a).getNextStartedService());
        tap(page(0), "Wellington Hits");
        assertSame(playlist, PlayerManager.getInstance().getPlaylist());
        assertNotNull(shadowOf(a).getNextStartedService());
        assertEquals(0, ads[0]);
        tap(tab(1), "Pop");
        tap(detail("GENRE"), "Dunedin Pop");
        assertEquals(1, ads[0]);
        assertEquals(2, PlayerManager.getInstance().getPlaylist().size());
        TestHost.runServices(2 * TestHost.PREPARE_MS);
        assertTrue(PlayerManager.getInstance().isPrepared());
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(detail("GENRE"), "Wellington Hits");
        assertEquals("Connect to the internet to play", ShadowToast.getTextOfLatestToast());
        assertEquals(".action.ACTION_STOP", shadowOf(a).getNextStartedService().getAction());
    }

    @Test
    public void heartKeepsFavouriteAcrossRestartAndListsAndPlayerFollow() throws Exception {
        Fragment favorites = tab(2);
        tap(page(0), "Kiwi Classical");
        heart(page(0), "Kiwi Classical").performClick();
        assertEquals("Kiwi Classical", names(favorites));
        assertEquals(Color.RED, heart(page(0), "Kiwi Classical").getCurrentTextColor());
        assertEquals(Color.RED, ((TextView) a.findViewById(R.id.fragment_drag_drop).findViewById(R.id.btn_favorite)).getCurrentTextColor());
        restart();
        favorites = tab(2);
        assertEquals("Kiwi Classical", names(favorites));
        heart(favorites, "Kiwi Classical").performClick();
        assertEquals("", names(favorites));
        assertEquals(Color.GRAY, heart(page(0), "Kiwi Classical").getCurrentTextColor());
    }

    @Test
    public void chosenThemeRepaintsTheScreenAndSurvivesRestart() throws Exception {
        tap(tab(3), "Sunset");
        int[] sunset = {Color.parseColor("#B24592"), Color.parseColor("#F15F79")};
        assertArrayEquals(sunset, ((GradientDrawable) a.binding.layoutPlayer.layoutSmallPlayer.getBackground()).getColors());
        assertArrayEquals(sunset, ((GradientDrawable) a.findViewById(R.id.fragment_drag_drop).getBackground()).getColors());
        restart();
        assertArrayEquals(sunset, ((GradientDrawable) a.binding.layoutBg.getBackground()).getColors());
    }
}
