/*
 * Forwards single taps on the gallery to SPDetailsActivity.onGalleryTap, passing the tap's x
 * coordinate truncated to whole pixels.
 */
package lf.wallpaper.view.content.activity;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 把画廊上的点击交给详细界面
 */
public class GalleryScrollListener extends GestureDetector.SimpleOnGestureListener {

    private final SPDetailsActivity activity;

    public GalleryScrollListener(SPDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        SPDetailsActivity.onGalleryTap(activity, (int) e.getX());
        // Returning false marks the tap as not consumed.
        return false;
    }
}
