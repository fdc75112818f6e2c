/*
 * Builds 300 ms animations that keep their end state: a vertical slide for expanding and
 * collapsing a view, and a rotation about the view's centre for the opening and closing arrow.
 */
package lf.wallpaper.view.content.tools;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

/**
 * 详细与列表界面用到的动画
 */
public class AnimationFactory {

    /** 图片从from上移distance，露出下面的信息表 */
    public static void expand(View view, int from, int distance) {
        // With from 0 and distance 200, the view slides from 0 to -200, that is, upwards.
        move(view, from, from - distance);
    }

    /** 图片移回原处，盖住信息表 */
    public static void collapse(View view, int from, int distance) {
        // The exact reverse of expand for the same arguments, so a pair of calls must pass the
        // same from and distance.
        move(view, from - distance, from);
    }

    private static void move(View view, int fromY, int toY) {
        TranslateAnimation animation = new TranslateAnimation(0, 0, fromY, toY);
        animation.setDuration(300);
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

    /** 设置图标打开时转90度 */
    public static Animation openAnimation() {
        return rotate(0, 90);
    }

    public static Animation closeAnimation() {
        return rotate(90, 0);
    }

    private static Animation rotate(float from, float to) {
        // Pivots at half the view's own width and height, so the icon turns in place.
        RotateAnimation animation = new RotateAnimation(from, to, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(300);
        animation.setFillAfter(true);
        return animation;
    }
}
