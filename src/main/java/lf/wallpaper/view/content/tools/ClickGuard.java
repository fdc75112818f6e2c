/*
 * Rate-limits taps with one static timestamp shared by every caller; each call, fast or not,
 * becomes the new reference time.
 */
package lf.wallpaper.view.content.tools;

import android.os.SystemClock;

public class ClickGuard {

    private static long lastClick;

    /**
     * 距上一次不到500毫秒的点击算作连击
     */
    public static boolean isFastClick() {
        long now = SystemClock.uptimeMillis();
        boolean fast = now - lastClick < 500;
        lastClick = now;
        return fast;
    }
}
