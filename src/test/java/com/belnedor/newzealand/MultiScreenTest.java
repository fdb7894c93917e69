/*
 * Robolectric tests of the multi-station screen: tabs, genre detail, search, playing from lists,
 * favourites and themes. open builds the activity fresh before each test. The helpers reach pager
 * pages, select tabs, find detail fragments by tag and read the names shown in a fragment's list.
 * screen joins every text in the app bar, so each navigation step can be checked as one string.
 * restart rebuilds the activity with DataManager's instance cleared, to check what persists.
 */
package com.belnedor.newzealand;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;

import unnamed.ActionCallback;
import unnamed.AdManager;
import unnamed.PlayerManager;

/**
 * The h2000dp qualifier makes the screen tall enough for rows to see every item, since a
 * RecyclerView only has children for the rows it lays out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MultiScreenTest {
    /**
     * App bar texts in order while the home tabs are shown.
     */
    private static final String HOME = "New Zealand Radio,Search,Top chart,Discover,Favorites,Themes";
    private ActivityController<XMultiRadioMainActivity> controller;
    private XMultiRadioMainActivity a;

    @Before
    public void open() {
        TestHost.device();
        controller = Robolectric.buildActivity(XMultiRadioMainActivity.class).setup();
        controller.windowFocusChanged(true);
        a = controller.get();
    }

    /**
     * DataManager's static instance field is cleared so that the next open cannot reuse in-memory
     * data. For a static field, the object passed to Field.set is ignored.
     */
    private void restart() throws Exception {
        controller.pause().stop().destroy();
        setData("instance", null);
        open();
    }

    private static void setData(String name, Object value) throws Exception {
        Field field = DataManager.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(DataManager.getInstance(TestHost.app()), value);
    }

    private Fragment page(int index) {
        return ((FragmentPagerAdapter) a.binding.viewPager.getAdapter()).getItem(index);
    }

    private Fragment tab(int index) {
        a.binding.tabLayout.getTabAt(index).select();
        return page(index);
    }

    /**
     * Detail fragments are tagged "TAG_FRAGMENT_DETAIL_" plus their kind, such as GENRE or SEARCH.
     */
    private Fragment detail(String tag) {
        return a.getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_DETAIL_" + tag);
    }

    /**
     * Returns the row whose tv_name equals name, or else the comma-joined names of all rows, so a
     * null name always yields the string and an empty list yields "". Idling first lets pending
     * adapter updates reach the layout.
     */
    private Object rows(Fragment fragment, String name) {
        TestHost.idle(0);
        ViewGroup list = fragment.requireView().findViewById(R.id.recycler_view);
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
            if (names.get(i).equals(name)) return list.getChildAt(i);
        }
        return String.join(",", names);
    }

    private String names(Fragment fragment) {
        return (String) rows(fragment, null);
    }

    /**
     * If no row matches, rows returns a String and the cast throws, failing the test.
     */
    private void tap(Fragment fragment, String name) {
        ((View) rows(fragment, name)).performClick();
        TestHost.idle(0);
    }

    private TextView heart(Fragment fragment, String name) {
        return ((View) rows(fragment, name)).findViewById(R.id.btn_favorite);
    }

    private String screen() {
        ArrayList<String> texts = new ArrayList<>();
        TestHost.texts(a.binding.appBar, texts);
        return String.join(",", texts);
    }

    /**
     * Page 0 lists five stations at once, while page 1 stays empty until its tab is selected.
     * After recreation the pager keeps index 3 and the themes page lists three entries.
     */
    @Test
    public void tabsLoadWhenSelectedAndKeepPagerIndex() {
        assertEquals(HOME, screen());
        assertEquals(5, names(page(0)).split(",").length);
        assertEquals("", names(page(1)));
        assertEquals("News & Talk,Pop,Rock,Classical", names(tab(1)));
        tab(3);
        controller.recreate();
        a = controller.get();
        assertEquals(3, a.binding.viewPager.getCurrentItem());
        assertEquals("Ocean,Sunset,Forest", names(page(3)));
    }

    @Test
    public void uiConfigZeroHidesDiscoverAndThemes() throws Exception {
        // org.json accepts unquoted keys. With both flags at 0, Discover and Themes are gone, so
        // tab 1 is now Favorites, which is empty.
        setData("uiConfigModel", new UIConfigModel(new JSONObject("{ui_genre:0,ui_themes:0}")));
        open();
        assertEquals("New Zealand Radio,Search,Top chart,Favorites", screen());
        assertEquals("", names(tab(1)));
    }

    /**
     * Tapping a genre opens its stations under the genre's title; the home button pops the detail
     * and brings back the home bar.
     */
    @Test
    public void genreOpensItsStationsUntilBack() {
        tap(tab(1), "Pop");
        assertEquals("Wellington Hits,Dunedin Pop", names(detail("GENRE")));
        assertEquals("Pop,Search", screen());
        a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertNull(detail("GENRE"));
        assertEquals(HOME, screen());
    }

    /**
     * A blank query opens nothing. A query matches regardless of case, and a second query reuses
     * the same search fragment instead of adding another.
     */
    @Test
    public void searchMatchesNameOrTagsReusesScreenIgnoresBlank() {
        a.searchView.setQuery("  ", true);
        assertNull(detail("SEARCH"));
        a.searchView.setQuery("POP", true);
        Fragment search = detail("SEARCH");
        assertEquals("Wellington Hits,Dunedin Pop", names(search));
        assertEquals("Search,Search", screen());
        a.searchView.setQuery("rock", true);
        assertSame(search, detail("SEARCH"));
        assertEquals("Christchurch Rock", names(search));
        a.onBackPressed();
        assertNull(detail("SEARCH"));
        assertEquals(HOME, screen());
    }

    /**
     * The AdManager subclass counts showAd calls and still calls super, so the task behind the ad
     * runs. Tapping the playing station again starts no service, and a tap in the same list keeps
     * the same playlist object. A tap from the genre list goes through one ad and switches to that
     * list's two stations.
     */
    @Test
    public void tapPlaysStationWithItsListEveryThirdViaAd() {
        int[] ads = {0};
        a.adScheduler = new AdManager() {
            @Override
            public void showAd(ActionCallback task) { ads[0]++; super.showAd(task); }
        };
        PlayerManager player = PlayerManager.getInstance();
        tap(page(0), "Auckland Talk FM");
        assertEquals("Auckland Talk FM", a.binding.layoutPlayer.tvName.getText().toString());
        assertEquals(5, player.getPlaylist().size());
        assertEquals(".action.ACTION_PLAY", shadowOf(a).getNextStartedService().getAction());
        ArrayList<?> playlist = player.getPlaylist();
        tap(page(0), "Auckland Talk FM");
        assertNull(shadowOf(a).getNextStartedService());
        tap(page(0), "Wellington Hits");
        assertSame(playlist, player.getPlaylist());
        assertEquals(0, ads[0]);
        tap(tab(1), "Pop");
        tap(detail("GENRE"), "Dunedin Pop");
        assertEquals(1, ads[0]);
        assertEquals(2, player.getPlaylist().size());
        // Running services for twice the prepare time lets the player finish preparing.
        TestHost.runServices(2 * TestHost.PREPARE_MS);
        // With no active network, isOnline is false, so the tap shows a toast and starts the stop
        // action instead of playing.
        shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        tap(detail("GENRE"), "Wellington Hits");
        assertEquals("Connect to the internet to play", ShadowToast.getTextOfLatestToast());
        assertEquals(".action.ACTION_STOP", shadowOf(a).getNextStartedService().getAction());
    }

    /**
     * The heart adds the station to Favorites and turns red in both the list and the drag-drop
     * player. The favourite survives restart; tapping the heart there removes it, and the home
     * list heart turns gray again.
     */
    @Test
    public void heartKeepsFavouriteAndScreensFollow() throws Exception {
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
        assertEquals(View.GONE, favorites.requireView().findViewById(R.id.tv_no_result).getVisibility());
        assertEquals(Color.GRAY, heart(page(0), "Kiwi Classical").getCurrentTextColor());
    }

    /**
     * A theme tap repaints the mini player and the drag-drop panel with its two gradient colors;
     * after restart the same colors are read back from the background layout.
     */
    @Test
    public void themeRepaintsScreenAndIsKept() throws Exception {
        tap(tab(3), "Sunset");
        int[] sunset = {Color.parseColor("#B24592"), Color.parseColor("#F15F79")};
        assertArrayEquals(sunset, ((GradientDrawable) a.binding.layoutPlayer.layoutSmallPlayer.getBackground()).getColors());
        assertArrayEquals(sunset, ((GradientDrawable) a.findViewById(R.id.fragment_drag_drop).getBackground()).getColors());
        restart();
        assertArrayEquals(sunset, ((GradientDrawable) a.binding.layoutBg.getBackground()).getColors());
        assertArrayEquals(sunset, ((GradientDrawable) a.findViewById(R.id.fragment_drag_drop).getBackground()).getColors());
    }
}
