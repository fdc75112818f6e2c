/*
 * Forwards a title tap to WPClassActivity.showTypePopup, passing the activity this listener was
 * built with and the view that was tapped.
 */
package lf.wallpaper.view.content.activity;

import android.view.View;

/**
 * 点击标题时弹出资源类型列表
 */
public class TitleClickListener implements View.OnClickListener {

    private final WPClassActivity activity;

    public TitleClickListener(WPClassActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        WPClassActivity.showTypePopup(activity, v);
    }
}
