/*
 * Caches a local grid cell's views; chosen and delete are package-private and are set by
 * LocalWallpaperAdapter.
 */
package lf.wallpaper.view.content.adapter;

import android.widget.ImageView;

public class LocalItemHolder {

    public ImageView image;
    ImageView chosen, delete; // 已选用与删除的标记
}
