/*
 * Drives the wallpaper detail screen end to end under Robolectric: opening it from the start
 * screen or with a type and index, downloading, applying, previewing, sharing, liking, deleting,
 * and the settings menu. Results are checked through visible texts, toasts, started intents, the
 * shadow WallpaperManager and the stub server's data. Tests that need network wallpapers call
 * hot() first, then open type "-3" at an index into that list; type "-2" opens the bundled
 * wallpapers. Stopping ContentServer in the middle of a test makes the server unreachable.
 */
package lf.wallpaper.view.content.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mobi.da.wrapper.PayManager;
import com.mobi.livewallpaper.controler.content.ContentManager;
import com.mobi.livewallpaper.controler.content.Wallpaper;

import java.time.Duration;
import java.util.List;

import lf.live.wallpaper.R;
import lf.wallpaper.view.content.adapter.GalleryItemHolder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.ContentServer;

public class DetailsTest extends AppTest {

    /**
     * True only for VISIBLE; INVISIBLE and GONE both count as hidden.
     */
    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The device wallpaper: a new Bitmap each time one is set. */
    static Bitmap wallpaper() {
        // Reads the system flag's bitmap; the tests compare these by identity, so assertSame means
        // nothing was set in between.
        return shadowOf(WallpaperManager.getInstance(RuntimeEnvironment.getApplication()))
                .getBitmap(WallpaperManager.FLAG_SYSTEM);
    }

    /** Visible texts of a screen, buttons in brackets: what the README's start prints. */
    static String screen(View view) {
        // Walks the view tree depth first and skips any hidden subtree. An empty text adds
        // nothing, a Button becomes "[text] ", and any other TextView ends with " | ". For
        // example, a title A followed by a button B gives "A | [B] ".
        String out = "";
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            out = text.length() == 0 ? "" : view instanceof Button ? "[" + text + "] " : text + " | ";
        } else if (view.getVisibility() == View.VISIBLE && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out += screen(((ViewGroup) view).getChildAt(i));
            }
        }
        return out;
    }

    /**
     * The welcome screen must be finishing once it has started the next screen, and the detail
     * screen is then built from that exact intent. Idling 100 ms of main-looper time lets delayed
     * posted work run before the animation on view_more is checked. The gallery must hold the
     * three bundled wallpapers, the first titled 青湖.
     */
    @Test
    public void startOpensTheBundledWallpapersInInitMode() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertTrue(welcome.isFinishing());
        DetailBroadCast details = Robolectric.buildActivity(DetailBroadCast.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Printed only for a reader of the test output; nothing asserts on it.
        System.out.println("First screen: " + screen(details.getWindow().getDecorView()));
        assertEquals(3, ((Gallery) details.findViewById(R.id.spdetail_main_middle_gallery)).getCount());
        assertEquals("青湖", text(details, R.id.sp_detail_main_text_title));
        assertFalse(shadowOf((View) details.findViewById(R.id.sp_detail_main_view_more)).getAnimations().isEmpty());
    }

    /**
     * Opens the hot wallpaper at index 2 and checks each info field. It then checks the info table
     * toggle. A tap at x = 0 lies outside the image and leaves the table's tag null. Two taps at
     * the screen's centre set the tag to true and then back to false.
     */
    @Test
    public void showsTheWallpaperAtTheIndexAndTogglesItsInfoOnATapInTheMiddle() throws Exception {
        hot();
        DetailBroadCast details = details("-3", 2);
        assertEquals("落日", text(details, R.id.sp_detail_main_text_title));
        // The download count appears in 万 units, while the like count of 900 appears as it is.
        assertEquals("4万", text(details, R.id.spdetail_message_text_download_unit));
        assertEquals("900", text(details, R.id.spdetail_message_text_like_time));
        assertEquals("10", text(details, R.id.spdetail_message_text_point));
        assertEquals("所需积分：", text(details, R.id.spdetail_message_text_need_point));
        assertEquals("点击下载(3KB)", text(details, R.id.sp_detail_main_text_process));
        assertTrue(shown(details, R.id.spdetail_message_layout_point));

        Gallery gallery = details.findViewById(R.id.spdetail_main_middle_gallery);
        // Taken from the holder of the selected gallery item, so the taps below act on the item on
        // screen.
        View table = ((GalleryItemHolder) gallery.getSelectedView().getTag()).table;
        gallery.onSingleTapUp(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 10, 0));
        assertNull(table.getTag()); // the edge of the screen is outside the image
        float middle = details.screenWidth / 2;
        gallery.onSingleTapUp(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, middle, 10, 0));
        assertEquals(true, table.getTag());
        gallery.onSingleTapUp(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, middle, 10, 0));
        assertEquals(false, table.getTag());
    }

    /**
     * Item 6 has counts of exactly 10000, which stay plain, so the 万 form starts only above 10000.
     * Item 7's like count, bound through bindWallpaper without a new screen, shows as 1万.
     */
    @Test
    public void countsAbove10000AreShownIn万() throws Exception {
        List<Wallpaper> hot = hot();
        DetailBroadCast details = details("-3", 6);
        assertEquals("10000", text(details, R.id.spdetail_message_text_download_unit));
        assertEquals("10000", text(details, R.id.spdetail_message_text_like_time));
        details.bindWallpaper(hot.get(7));
        assertEquals("1万", text(details, R.id.spdetail_message_text_like_time));
    }

    /**
     * Taps download on the first hot wallpaper, checks the in-progress text, and taps again to
     * confirm a second tap starts nothing. Once the status is DOWNLOADED: the progress bar reads
     * 100, the three apply-side buttons replace download, no notification is left, the wallpaper
     * is in the local list, and the server's listing carries the asserted downloadTime.
     */
    @Test
    public void downloadShowsProgressThenTheApplyButtons() throws Exception {
        Wallpaper panda = hot().get(0);
        DetailBroadCast details = details("-3", 0);
        click(details.downloadButton);
        assertEquals("正在下载...", text(details, R.id.sp_detail_main_text_process));
        click(details.downloadButton); // starts nothing while downloading
        waitFor(() -> panda.getStatus() == Wallpaper.Status.DOWNLOADED);
        assertEquals(100, ((ProgressBar) details.findViewById(R.id.sp_deytail_main_progressbar_down)).getProgress());
        assertTrue(shown(details, R.id.sp_detail_main_button_apply_screen));
        assertTrue(shown(details, R.id.sp_detail_main_button_broswer));
        assertTrue(shown(details, R.id.sp_detail_main_button_try_use));
        assertFalse(shown(details, R.id.sp_detail_main_button_download));
        assertTrue(shadowOf((NotificationManager) details.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().isEmpty());
        assertTrue(ContentManager.getInstance(details).getLocalWallpapers().contains(panda));
        assertTrue(server("list?type=-3&page=1&size=1").contains("\"downloadTime\":61001"));
    }

    /**
     * Stops the server before tapping download, so the request fails. waitFor needs both the
     * status back at null and the failure toast, after which the download text and button are as
     * before.
     */
    @Test
    public void aFailedDownloadSaysSoAndOffersItAgain() throws Exception {
        Wallpaper sea = hot().get(7);
        DetailBroadCast details = details("-3", 7);
        ContentServer.stop();
        click(details.downloadButton);
        waitFor(() -> sea.getStatus() == null && "下载失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("点击下载(3KB)", text(details, R.id.sp_detail_main_text_process));
        assertTrue(shown(details, R.id.sp_detail_main_button_download));
    }

    /**
     * First applies a bundled wallpaper and keeps the resulting bitmap as the reference. The hot
     * wallpaper at index 2 needs 10 points, so applying it shows the points toast and must leave
     * the same bitmap object in place. Once PayManager marks s05 paid, payOver applies it and the
     * bitmap changes.
     */
    @Test
    public void applySetsAFreeWallpaperAndRefusesOneWithPointsUntilPaid() throws Exception {
        DetailBroadCast local = details("-2", 0);
        click(local.applyButton);
        Bitmap applied = wallpaper();
        assertNotNull(applied);

        Wallpaper sunset = hot().get(2);
        DetailBroadCast details = details("-3", 2);
        click(details.downloadButton);
        waitFor(() -> sunset.getStatus() == Wallpaper.Status.DOWNLOADED);
        click(details.applyButton);
        assertEquals("这张壁纸需要10积分", ShadowToast.getTextOfLatestToast());
        assertSame(applied, wallpaper());
        PayManager.getInstance(details).markPaid("s05");
        details.payOver();
        assertNotSame(applied, wallpaper());
    }

    /**
     * Browse shows the loading dialog and starts the preview for result with request code 10. A
     * back press in the preview returns neither apply nor try, so the dialog closes and no
     * wallpaper is set. The apply and try buttons then each return 1011 or 1012, and passing that
     * back sets a new bitmap. Afterwards the stored chosen id is b2, the id of the wallpaper at
     * index 1.
     */
    @Test
    public void previewAppliesTriesOrChangesNothing() throws Exception {
        DetailBroadCast details = details("-2", 1);
        click(details.browseButton);
        assertTrue(details.loadingDialog.isShowing());
        ShadowActivity.IntentForResult started = shadowOf(details).getNextStartedActivityForResult();
        assertEquals(10, started.requestCode);
        Intent preview = started.intent;

        Activity back = Robolectric.buildActivity(PreviewActivity.class, preview).setup().get();
        back.onBackPressed();
        // receiveResult hands the preview's result to the detail screen as onActivityResult,
        // matched by the same intent the preview was started with.
        shadowOf(details).receiveResult(preview, shadowOf(back).getResultCode(), shadowOf(back).getResultIntent());
        assertFalse(details.loadingDialog.isShowing());
        assertNull(wallpaper());

        for (int button : new int[] { R.id.preview_apply, R.id.preview_try }) {
            Activity shown = Robolectric.buildActivity(PreviewActivity.class, preview).setup().get();
            click(shown.findViewById(button));
            assertEquals(button == R.id.preview_apply ? 1011 : 1012, shadowOf(shown).getResultCode());
            Bitmap before = wallpaper();
            shadowOf(details).receiveResult(preview, shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());
            // Idling lets posted wallpaper work finish before the bitmaps are compared.
            shadowOf(Looper.getMainLooper()).idle();
            assertNotSame(before, wallpaper());
        }
        assertEquals("b2", details.getSharedPreferences("like_name", 0).getString("choose_id_screen", null));
    }

    /**
     * Try-use sets the wallpaper directly, stores b3 (index 2's id) as the chosen screen
     * wallpaper, and leaves no dialog showing.
     */
    @Test
    public void tryUseSetsTheWallpaperAndRecordsItAsChosen() {
        DetailBroadCast details = details("-2", 2);
        click(details.tryUseButton);
        assertNotNull(wallpaper());
        assertEquals("b3", details.getSharedPreferences("like_name", 0).getString("choose_id_screen", null));
        assertFalse(details.dialogShown);
        assertFalse(details.loadingDialog.isShowing());
    }

    /**
     * Delete is refused with a toast for a bundled wallpaper and for a hot one not yet downloaded.
     * After the download, delete resets the status to null, drops the wallpaper from the local
     * list, and restores the download button and text.
     */
    @Test
    public void deleteRemovesADownloadedWallpaperAndRefusesTheOthers() throws Exception {
        DetailBroadCast local = details("-2", 0);
        click(local.findViewById(R.id.spdetail_message_image_delete));
        assertEquals("内置壁纸不能删除", ShadowToast.getTextOfLatestToast());

        Wallpaper sunrise = hot().get(3);
        DetailBroadCast details = details("-3", 3);
        click(details.findViewById(R.id.spdetail_message_image_delete));
        assertEquals("壁纸还未下载，无法删除", ShadowToast.getTextOfLatestToast());
        click(details.downloadButton);
        waitFor(() -> sunrise.getStatus() == Wallpaper.Status.DOWNLOADED);
        click(details.findViewById(R.id.spdetail_message_image_delete));
        assertNull(sunrise.getStatus());
        assertFalse(ContentManager.getInstance(details).getLocalWallpapers().contains(sunrise));
        assertTrue(shown(details, R.id.sp_detail_main_button_download));
        assertEquals("点击下载(3KB)", text(details, R.id.sp_detail_main_text_process));
    }

    /**
     * For a bundled wallpaper, share opens a chooser, found as the next activity started for
     * result. Its wrapped SEND intent carries the title text and an image stream, and an OK result
     * gives the success toast. For a hot wallpaper with the server stopped there is no image to
     * share, so the failure toast appears instead.
     */
    @Test
    public void shareOpensTheChooserWithTextAndImageOrSaysItFailed() throws Exception {
        DetailBroadCast local = details("-2", 0);
        click(local.findViewById(R.id.spdetail_message_image_enjoy));
        Intent chooser = shadowOf(local).getNextStartedActivityForResult().intent;
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("青湖"));
        assertTrue(send.hasExtra(Intent.EXTRA_STREAM));
        shadowOf(local).receiveResult(chooser, Activity.RESULT_OK, new Intent());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        hot();
        ContentServer.stop(); // no preview can be fetched
        DetailBroadCast details = details("-3", 5);
        click(details.findViewById(R.id.spdetail_message_image_enjoy));
        assertEquals("分享失败：没有可分享的图片", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Two taps on like must count once. The count rises by one to 3301, the same value is stored
     * in like_name under key x04, and the server's type "3" listing eventually shows 3301 but
     * never 3302.
     */
    @Test
    public void likeCountsOnceAndReachesTheServer() throws Exception {
        hot();
        DetailBroadCast details = details("-3", 4);
        click(details.findViewById(R.id.spdetail_message_layout_like));
        click(details.findViewById(R.id.spdetail_message_layout_like));
        assertEquals("3301", text(details, R.id.spdetail_message_text_like_time));
        assertEquals(3301, details.getSharedPreferences("like_name", 0).getInt("x04", -1));
        waitFor(() -> {
            // A failed request counts as not done yet, so polling continues instead of aborting
            // the test.
            try {
                return server("list?type=3&page=1&size=18").contains("\"aLike\":3301");
            } catch (Exception e) {
                return false;
            }
        });
        assertFalse(server("list?type=3&page=1&size=18").contains("\"aLike\":3302"));
    }

    /**
     * The second settings tap comes straight after the first, without click's clock advance, so
     * ClickGuard drops it and the menu stays open. The menu key toggles the menu. With the menu
     * open, the first back only closes it and the second back finishes the screen.
     */
    @Test
    public void menuOpensAndClosesAndBackClosesItBeforeFinishing() {
        DetailBroadCast details = details("-2", 0);
        int menu = R.id.sp_detail_layout_hidden_menu;
        click(details.findViewById(R.id.sp_detail_main_image_settings));
        assertTrue(shown(details, menu));
        details.findViewById(R.id.sp_detail_main_image_settings).performClick(); // too fast: dropped
        assertTrue(shown(details, menu));
        details.onKeyDown(KeyEvent.KEYCODE_MENU, null);
        assertFalse(shown(details, menu));
        details.onKeyDown(KeyEvent.KEYCODE_MENU, null);
        details.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertFalse(shown(details, menu));
        assertFalse(details.isFinishing());
        details.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(details.isFinishing());
    }

    /**
     * Init mode shows a dialog whose positive button starts ACTION_DELETE for the package
     * lf.wallpaper, which the test installs beforehand. The view_more tap opens MainActivity at
     * tab_combain_resource, and a single back then finishes the screen.
     */
    @Test
    public void initModeOpensTheMainScreenOffersToUninstallAndExits() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(
                new android.content.pm.PackageInfo() {{ packageName = "lf.wallpaper"; }});
        Bundle extras = new Bundle();
        extras.putString("com.resource.type", "-2");
        extras.putBoolean("com.spdetail.init", true);
        DetailBroadCast details = start(DetailBroadCast.class, extras);
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        Intent uninstall = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:lf.wallpaper", uninstall.getDataString());

        click(details.findViewById(R.id.sp_detail_main_view_more));
        Intent main = shadowOf(details).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("tab_combain_resource", main.getStringExtra("com.open.class"));
        details.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(details.isFinishing());
    }

    /**
     * Saves the state of a screen opened at index 1 in init mode, then restores a second screen
     * from that bundle with no intent extras. The restored screen shows index 1's title, 夜空, and
     * the saved bundle kept com.from.class.
     */
    @Test
    public void aStartWithoutExtrasReadsTheSavedState() {
        Intent init = new Intent().putExtra("com.resource.type", "-2").putExtra("com.resource.item", 1)
                .putExtra("com.spdetail.init", true).putExtra("com.from.class", "welcome_activity");
        Bundle saved = new Bundle();
        Robolectric.buildActivity(DetailBroadCast.class, init).setup().saveInstanceState(saved);
        DetailBroadCast again = Robolectric.buildActivity(DetailBroadCast.class).setup(saved).get();
        assertEquals("夜空", text(again, R.id.sp_detail_main_text_title));
        assertEquals("welcome_activity", saved.getString("com.from.class"));
    }

    /**
     * Request code 10 with a null intent, and a cancelled result with an intent, must both leave
     * the device wallpaper unset.
     */
    @Test
    public void cancelledOrEmptyResultsAreIgnored() {
        DetailBroadCast details = details("-2", 0);
        details.onActivityResult(10, 1011, null);
        details.onActivityResult(10, Activity.RESULT_CANCELED, new Intent());
        assertNull(wallpaper());
    }
}
