/*
 * Listens for the type popup closing and starts AnimationFactory's closing rotation on the
 * class_image_resource_type view. That view is looked up through the activity's mainLayout on
 * every dismissal; it is not cached.
 */
package lf.wallpaper.view.content.activity;

import android.widget.PopupWindow;

import lf.live.wallpaper.R;
import lf.wallpaper.view.content.tools.AnimationFactory;

/**
 * 类型列表关闭时把箭头转回原位
 */
public class PopupDismissListener implements PopupWindow.OnDismissListener {

    private final WPClassActivity activity;

    public PopupDismissListener(WPClassActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        activity.mainLayout.findViewById(R.id.class_image_resource_type).startAnimation(
                AnimationFactory.closeAnimation());
    }
}
