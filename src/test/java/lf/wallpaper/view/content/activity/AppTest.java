/*
 * Holds the setup and helpers that the screen tests share: opening activities with extras, taps
 * paced like a user's, polling for background work, and reading the server's current data over
 * HTTP.
 */
package lf.wallpaper.view.content.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.mobi.livewallpaper.controler.content.ContentManager;
import com.mobi.livewallpaper.controler.content.Wallpaper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import lf.wallpaper.view.content.tools.ClickGuard;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import server.ContentServer;

/** Runs the app under Robolectric against the stub wallpaper server on 127.0.0.1:8080. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void startServer() throws Exception {
        ContentServer.start(8080);
        ClickGuard.isFastClick(); // the guard's clock starts with this test's clock
    }

    /** Lets background loads finish and their broadcasts arrive, until done says so. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times with 20 ms sleeps, about 4 seconds in all. After each sleep it
        // runs queued main-thread work, so results posted back to the UI thread are applied before
        // done is checked again.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checks done once more, so a success on the last round still passes and a timeout fails
        // with a message.
        assertTrue("timed out", done.getAsBoolean());
    }

    /** A tap as a user makes it, a second after the last one. */
    static void click(View view) {
        // Moving the clock a second ahead each time keeps ClickGuard from treating consecutive
        // taps as a double click, which it would drop.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<Wallpaper> hot() throws InterruptedException {
        ContentManager content = ContentManager.getInstance(RuntimeEnvironment.getApplication());
        // Asks for page 1 with 18 items and waits until all 18 arrive, so tests can index from 0
        // to 17.
        content.loadHotWallpapers(1, 18);
        waitFor(() -> content.getHotWallpapers().size() == 18);
        return content.getHotWallpapers();
    }

    static DetailBroadCast details(String type, int item) {
        Bundle extras = new Bundle();
        extras.putString("com.resource.type", type);
        extras.putInt("com.resource.item", item);
        return start(DetailBroadCast.class, extras);
    }

    /** What the stub server answers to path. */
    static String server(String path) throws IOException {
        try (InputStream in = new URL("http://127.0.0.1:8080/" + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static <T extends Activity> T start(Class<T> type, Bundle extras) {
        // setup() drives the activity through create, start and resume, so the returned screen is
        // already visible with its extras read.
        return Robolectric.buildActivity(type, new Intent().putExtras(extras)).setup().get();
    }
}
