package lf.wallpaper.view.content.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Gallery;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

import lf.live.wallpaper.R;

public class DetailsTest extends AppTest {

    @Test
    public void startOpensTheBundledWallpapersInInitMode() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertTrue(welcome.isFinishing());
        DetailBroadCast details = Robolectric.buildActivity(DetailBroadCast.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(3, ((Gallery) details.findViewById(R.id.spdetail_main_middle_gallery)).getCount());
        assertEquals("青湖", text(details, R.id.sp_detail_main_text_title));
        assertFalse(shadowOf((View) details.findViewById(R.id.sp_detail_main_view_more)).getAnimations().isEmpty());
    }
}
