/*
 * Caches a gallery item's views; WallpaperAdapter writes the name and size into the table's first
 * child.
 */
package lf.wallpaper.view.content.adapter;

import android.widget.ImageView;
import android.widget.TableLayout;

public class GalleryItemHolder {

    public ImageView image; // 壁纸图片
    public TableLayout table; // 图片下的信息表
}
