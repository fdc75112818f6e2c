/*
 * Replays an animation on itself. startNotify posts a Runnable that starts the animation and then
 * reposts itself every interval milliseconds. Each call to startNotify begins another independent
 * cycle.
 */
package lf.wallpaper.view.content.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * 每隔一段时间播放一次动画以提醒用户的图片
 */
public class NotifyImageView extends ImageView {

    public NotifyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startNotify(final Animation animation, final int interval) {
        post(new Runnable() {
            @Override
            public void run() {
                startAnimation(animation);
                postDelayed(this, interval);
            }
        });
    }
}
