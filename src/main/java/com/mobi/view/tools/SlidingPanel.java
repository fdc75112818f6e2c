/*
 * Toggles a menu view open or closed and slides the main view to match, then reports the new state
 * to an optional listener. setViews must be called before toggle. duration starts at 0 until it is
 * set.
 */
package com.mobi.view.tools;

import android.view.View;
import android.view.animation.TranslateAnimation;

/**
 * 下拉菜单面板：打开时菜单出现，主画面随之下滑；再次切换时收起
 */
public class SlidingPanel {

    /**
     * Left at 0, the slide completes at once.
     */
    public int duration; // 动画时长，毫秒
    private View main, menu;
    private OnPanelListener listener;
    private boolean open;

    public void setViews(View main, View menu) {
        this.main = main;
        this.menu = menu;
    }

    public void setOnPanelListener(OnPanelListener listener) {
        this.listener = listener;
    }

    public void toggle() {
        // The state is flipped first, so the visibility, the animation direction and the callback
        // all describe the new state.
        open = !open;
        menu.setVisibility(open ? View.VISIBLE : View.GONE);
        // Opening starts main one menu height above its place, and closing starts it one menu
        // height below; both end at rest. getHeight reports the last laid-out height, so before
        // the menu's first layout the distance is 0.
        TranslateAnimation animation = new TranslateAnimation(0, 0, open ? -menu.getHeight()
                : menu.getHeight(), 0);
        animation.setDuration(duration);
        main.startAnimation(animation);
        if (listener != null) {
            if (open) {
                listener.onPanelOpened(this);
            } else {
                listener.onPanelClosed(this);
            }
        }
    }
}
