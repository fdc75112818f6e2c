/*
 * Robolectric tests that drive the wallpaper screens against ContentServer on port 8080 and check
 * what the user sees: the main tab screen, the paged type lists of WPClassActivity with their
 * load-more, failure and reconnect paths, and the local grid of WPLocalActivity with its chosen
 * mark, selection mode and delete. The helpers list, scrollToEnd and tab open a list for a
 * "com.resource.type" value, imitate a fling that stops at the last row, and read the intent
 * behind a tab. Failures come from stopping the server and end by starting it again, which reads
 * its catalog afresh, so download and like counts go back to the catalog's values. The expected
 * counts, ids and names all come from that catalog.
 */
package lf.wallpaper.view.content.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;

import com.mobi.livewallpaper.controler.content.ContentManager;
import com.mobi.livewallpaper.controler.content.ResourceManager;
import com.mobi.livewallpaper.controler.content.Wallpaper;

import java.lang.reflect.Field;
import java.time.Duration;

import lf.live.wallpaper.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.ContentServer;

public class ListsTest extends AppTest {

    /**
     * Opens a type list with only the type set, so it carries no "network_name" title; "-3" and
     * "-4" are the values the main screen gives its hot and new tabs.
     */
    static WPClassActivity list(String type) {
        Bundle extras = new Bundle();
        extras.putString("com.resource.type", type);
        return start(WPClassActivity.class, extras);
    }

    /** Scrolls the list to its end, as a user's fling that stops there. */
    static void scrollToEnd(WPClassActivity activity) {
        // ListView.getCount includes footer views, so count - 1 selects the load-more footer while
        // it is present, else the last row of wallpapers.
        activity.listView.setSelection(activity.listView.getCount() - 1);
        // Lets the work the selection posted to the main looper run before the activity is told
        // the scroll has stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        activity.onScrollStateChanged(activity.listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    static Intent tab(TabHost host, String tag) {
        // Robolectric's TabHost shadow gives the TabSpec registered under the tag, and the spec's
        // shadow gives the Intent set as that tab's content.
        return shadowOf(shadowOf(host).getSpecByTag(tag)).getContentAsIntent();
    }

    @Test
    public void mainScreenHasTheTabsAndOpensATypeFromTheTypesList() throws Exception {
        // The "com.open.class" extra picks the tab shown first, as the next assertion checks.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("com.open.class", "tab_combain_resource")).setup().get();
        TabHost host = main.getTabHost();
        assertEquals("tab_combain_resource", host.getCurrentTabTag());
        assertEquals("-3", tab(host, "tab_hot").getStringExtra("com.resource.type"));
        assertEquals("-4", tab(host, "tab_new").getStringExtra("com.resource.type"));
        assertEquals(WPLocalActivity.class.getName(), tab(host, "tab_local").getComponent().getClassName());
        ListView types = main.findViewById(R.id.resource_list);
        // Three rows are the catalog's three types.
        waitFor(() -> types.getAdapter().getCount() == 3);
        // getView builds row 1 on its own and the click goes to that row view, so the row carries
        // its own click handling; row 1 is type "2", named "动物".
        types.getAdapter().getView(1, null, types).performClick();
        // Runs the posted click work so the started activity is recorded before
        // getNextStartedActivity reads it.
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals("2", opened.getStringExtra("com.resource.type"));
        assertEquals("动物", opened.getStringExtra("network_name"));
        assertEquals(WPClassActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void hotListLoadsPageByPageUntilTheEndAndOpensTheTappedWallpaper() throws Exception {
        WPClassActivity hot = list("-3");
        // The first page fills six rows, and the footer stays visible since more may follow.
        waitFor(() -> hot.adapter.getCount() == 6);
        assertEquals(View.VISIBLE, hot.footerView.getVisibility());
        scrollToEnd(hot);
        // The second page adds the remaining wallpapers as one more row.
        waitFor(() -> hot.adapter.getCount() == 7);
        scrollToEnd(hot);
        // A third scroll gets an empty page, which the activity reports with the toast "没有更多壁纸了"
        // ("no more wallpapers").
        waitFor(() -> "没有更多壁纸了".equals(ShadowToast.getTextOfLatestToast()));
        // After the end the list keeps loading set and has no footer left.
        assertTrue(hot.loading);
        assertEquals(0, hot.listView.getFooterViewsCount());

        // A touch at the right edge, just inside screenWidth, sets which cell of a row the next
        // item click means: row 1 gives item 5, that is 1 × 3 + 2 with three cells a row and the
        // last one touched.
        hot.onTouch(hot.listView, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, hot.screenWidth - 1, 5, 0));
        hot.onItemClick(hot.listView, null, 1, 1);
        Intent details = shadowOf(hot).getNextStartedActivity();
        assertEquals(5, details.getIntExtra("com.resource.item", -1));
        assertEquals("-3", details.getStringExtra("com.resource.type"));
        hot.onItemClick(hot.listView, null, 6, 6); // the empty cell of the last row
        assertEquals(null, shadowOf(hot).getNextStartedActivity());
    }

    @Test
    public void aTypeListSwitchesTypeFromItsTitleAndFinishesOnBack() throws Exception {
        // ContentManager is one shared instance, so the types and the first 18 wallpapers of type
        // "1" are requested here before the activity starts.
        ContentManager.getInstance(RuntimeEnvironment.getApplication()).getResourceTypes();
        ContentManager.getInstance(RuntimeEnvironment.getApplication()).loadWallpapers("1", 1, 18);
        Bundle extras = new Bundle();
        extras.putString("com.resource.type", "1");
        // "network_name" supplies the title the next lines check.
        extras.putString("network_name", "风景");
        WPClassActivity scenery = start(WPClassActivity.class, extras);
        waitFor(() -> scenery.adapter.getCount() == 3);
        assertEquals("风景", text(scenery, R.id.class_text_title));
        // Tapping the title opens a popup listing the types.
        click(scenery.findViewById(R.id.class_layout_title));
        assertTrue(scenery.popupWindow.isShowing());
        ListView types = scenery.popupWindow.getContentView().findViewById(R.id.resource_type_list);
        // Picking row 1 switches this list in place to type "2": its rows, title and resourceType
        // change and the popup closes.
        types.getAdapter().getView(1, null, types).performClick();
        waitFor(() -> scenery.adapter.getCount() == 2);
        assertEquals("动物", text(scenery, R.id.class_text_title));
        assertEquals("2", scenery.resourceType);
        assertFalse(scenery.popupWindow.isShowing());
        click(scenery.findViewById(R.id.class_image_back));
        assertTrue(scenery.isFinishing());

        // The hardware back key finishes a list opened for an ordinary type, but a "-4" list, as
        // the new tab holds, returns false and stays open.
        WPClassActivity other = list("3");
        other.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(other.isFinishing());
        WPClassActivity fresh = list("-4");
        assertFalse(fresh.onKeyDown(KeyEvent.KEYCODE_BACK, null)); // left to the system
        assertFalse(fresh.isFinishing());
    }

    @Test
    public void failuresShowTheirLayoutsAndTheListLoadsAgainWhenTheNetworkIsBack() throws Exception {
        ContentServer.stop();
        ActivityController<WPClassActivity> controller = Robolectric.buildActivity(WPClassActivity.class,
                new Intent().putExtra("com.resource.type", "-4")).setup();
        WPClassActivity fresh = controller.get();
        // With the server stopped the first load fails, and the closed layout shows in place of
        // the main one.
        waitFor(() -> fresh.closedLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, fresh.mainLayout.getVisibility());
        ContentServer.start(8080);
        // Pausing and resuming, with the server back, loads the list again.
        controller.pause().resume();
        waitFor(() -> fresh.adapter.getCount() == 6);
        assertEquals(View.VISIBLE, fresh.mainLayout.getVisibility());

        ContentServer.stop();
        scrollToEnd(fresh);
        // A failed next page shows loadFailText and hides the loading view; tapping that text
        // retries the page.
        waitFor(() -> fresh.loadFailText.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, fresh.loadingView.getVisibility());
        ContentServer.start(8080);
        click(fresh.loadFailText);
        waitFor(() -> fresh.adapter.getCount() == 7);

        ContentManager.getInstance(fresh).loadWallpapers("1", 0, 18); // the server refuses page 0
        // A 400 answer to a load made through the shared ContentManager, even one for type "1",
        // switches this "-4" list to its service-error layout.
        waitFor(() -> fresh.serviceErrorText.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, fresh.mainLayout.getVisibility());
    }

    @Test
    public void theNetworkComingBackReloadsTheList() throws Exception {
        ContentServer.stop();
        WPClassActivity hot = list("-3");
        waitFor(() -> hot.closedLayout.getVisibility() == View.VISIBLE);
        ContentServer.start(8080);
        // The connectivity broadcast alone, with no pause or resume, makes the list load again and
        // hide the closed layout.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> hot.adapter.getCount() == 6);
        assertEquals(View.GONE, hot.closedLayout.getVisibility());
    }

    @Test
    public void localGridMarksTheChosenOpensDetailsAndDeletesInSelectionMode() throws Exception {
        // The "choose_id_screen" entry of "like_name" names the chosen wallpaper; "b2" is the one
        // in cell 1, which shows the chosen mark.
        RuntimeEnvironment.getApplication().getSharedPreferences("like_name", 0).edit()
                .putString("choose_id_screen", "b2").commit();
        ActivityController<WPLocalActivity> controller = Robolectric.buildActivity(WPLocalActivity.class).setup();
        WPLocalActivity local = controller.get();
        GridView grid = local.gridView;
        assertEquals(3, grid.getCount());
        Wallpaper crane = hot().get(10);
        // Downloading a hot wallpaper adds it to the grid as a fourth cell, at index 3.
        ResourceManager.getInstance(local).download(crane);
        waitFor(() -> grid.getChildCount() == 4);
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.local_item_chosen).getVisibility());
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.local_item_chosen).getVisibility());

        grid.performItemClick(grid.getChildAt(3), 3, 3);
        Intent details = shadowOf(local).getNextStartedActivity();
        // Opening a local item sends type "-2" with the item's position.
        assertEquals("-2", details.getStringExtra("com.resource.type"));
        assertEquals(3, details.getIntExtra("com.resource.item", -1));

        // The first long click enters selection mode and returns true; a second one, already in
        // that mode, returns false.
        assertTrue(local.onItemLongClick(grid, grid.getChildAt(0), 0, 0));
        assertFalse(local.onItemLongClick(grid, grid.getChildAt(0), 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // In selection mode cell 0 shows no delete button, while the downloaded cell 3 has one.
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.local_item_delete).getVisibility());
        click(grid.getChildAt(3).findViewById(R.id.local_item_delete));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Deleting it removes the cell and resets the wallpaper's status to null.
        assertEquals(3, grid.getCount());
        assertEquals(null, crane.getStatus());
        // Back first leaves selection mode and is consumed; the next back is left to the system.
        assertTrue(local.onKeyDown(KeyEvent.KEYCODE_BACK, null));
        assertFalse(local.onKeyDown(KeyEvent.KEYCODE_BACK, null));

        RuntimeEnvironment.getApplication().getSharedPreferences("like_name", 0).edit()
                .putString("choose_id_screen", "b3").commit();
        // A new chosen id is read again on resume, and the mark moves to cell 2.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, grid.getChildAt(2).findViewById(R.id.local_item_chosen).getVisibility());
    }

    @Test
    public void aWallpaperIsOneObjectInEveryListAndStaysDownloadedAfterARestart() throws Exception {
        // Index 12 of the hot list is the wallpaper with id "a05", which is index 4 of type "2"
        // below.
        Wallpaper dolphin = hot().get(12);
        ContentManager content = ContentManager.getInstance(RuntimeEnvironment.getApplication());
        content.loadWallpapers("2", 1, 18);
        waitFor(() -> content.getWallpapers("2").size() == 6);
        // Both lists hold the same object for one wallpaper, so a status set through one shows in
        // the other.
        assertSame(dolphin, content.getWallpapers("2").get(4));
        ResourceManager.getInstance(RuntimeEnvironment.getApplication()).download(dolphin);
        waitFor(() -> dolphin.getStatus() == Wallpaper.Status.DOWNLOADED);

        Field instance = ContentManager.class.getDeclaredField("instance"); // as after a restart
        instance.setAccessible(true);
        // With the static field null, the next getInstance builds a new manager, so the local list
        // below comes from what was stored rather than from the old objects.
        instance.set(null, null);
        // The downloaded wallpaper follows the three starting local ones, at index 3.
        Wallpaper again = ContentManager.getInstance(RuntimeEnvironment.getApplication()).getLocalWallpapers().get(3);
        assertEquals("a05", again.getId());
        assertEquals(Wallpaper.Status.DOWNLOADED, again.getStatus());
        assertNotNull(ResourceManager.getInstance(RuntimeEnvironment.getApplication()).loadBitmap(again, -1, -1));
    }
}
