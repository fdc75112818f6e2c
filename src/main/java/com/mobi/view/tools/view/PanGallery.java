/*
 * A Gallery that also reports single taps to a separately set gesture listener, before running its
 * own tap handling. Taps reach the listener while the gallery still selects items.
 */
package com.mobi.view.tools.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 把点击交给另设的手势监听器的画廊
 */
public class PanGallery extends Gallery {

    private GestureDetector.OnGestureListener scrollListener;

    public PanGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollListener(GestureDetector.OnGestureListener listener) {
        scrollListener = listener;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Without a listener it behaves as a plain Gallery. The listener's return value is
        // ignored, and the Gallery's own result is returned.
        if (scrollListener != null) {
            scrollListener.onSingleTapUp(e);
        }
        return super.onSingleTapUp(e);
    }
}
