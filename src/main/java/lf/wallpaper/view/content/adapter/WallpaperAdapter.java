/*
 * Feeds the detail gallery. Each item inflates item_gallery once and caches its image and table in
 * a GalleryItemHolder. On every bind it loads the wallpaper's bitmap through ResourceManager and
 * writes the name and size into the table. The table lies under the image, which
 * AnimationFactory's expand and collapse slide to show or cover it.
 */
package lf.wallpaper.view.content.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mobi.livewallpaper.controler.content.ResourceManager;
import com.mobi.livewallpaper.controler.content.Wallpaper;

import java.util.List;

import lf.live.wallpaper.R;

/**
 * 详细界面画廊的适配器：每项为壁纸图片，其下是名称与大小的信息表
 */
public class WallpaperAdapter extends ArrayAdapter<Wallpaper> {

    public WallpaperAdapter(Context context, int resource, List<Wallpaper> wallpapers) {
        super(context, resource, wallpapers);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_gallery, parent, false);
            GalleryItemHolder holder = new GalleryItemHolder();
            holder.image = view.findViewById(R.id.gallery_item_image);
            holder.table = view.findViewById(R.id.gallery_item_table);
            view.setTag(holder);
        }
        Wallpaper wallpaper = getItem(position);
        GalleryItemHolder holder = (GalleryItemHolder) view.getTag();
        holder.image.setImageBitmap(ResourceManager.getInstance(getContext()).loadBitmap(wallpaper, -1, -1));
        ((TextView) holder.table.getChildAt(0)).setText(wallpaper.getName() + "  " + wallpaper.getSize());
        return view;
    }
}
