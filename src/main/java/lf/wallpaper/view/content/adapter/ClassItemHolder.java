/*
 * Caches the three cell views of one row so a recycled row skips findViewById.
 */
package lf.wallpaper.view.content.adapter;

import android.widget.ImageView;

/**
 * 列表一行中的三格，按列的顺序
 */
public class ClassItemHolder {

    public ImageView thumbnail, preview, wallpaper;
}
