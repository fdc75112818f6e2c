/*
 * Presents a flat wallpaper list as rows of three cells. The list view sees rows, while
 * ResourceManager loads each cell's bitmap at a third of the screen size. getItem and getItemId
 * return the row number itself, not a wallpaper. The list is held by reference, so changes to it
 * show after notifyDataSetChanged.
 */
package lf.wallpaper.view.content.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mobi.livewallpaper.controler.content.ResourceManager;
import com.mobi.livewallpaper.controler.content.Wallpaper;

import java.util.List;

import lf.live.wallpaper.R;

/**
 * 每行三张壁纸的列表适配器，第position行第column列为第position * 3 + column张
 */
public class WallpaperListAdapter extends BaseAdapter {

    private final Context context;
    private final int width, height;
    private final List<Wallpaper> wallpapers;

    public WallpaperListAdapter(Context context, int screenWidth, int screenHeight,
            List<Wallpaper> wallpapers) {
        this.context = context;
        this.width = screenWidth / 3;
        this.height = screenHeight / 3;
        this.wallpapers = wallpapers;
    }

    @Override
    public int getCount() {
        // Rounds up: 7 wallpapers give (7 + 2) / 3 = 3 rows, 6 give 2, and an empty list gives 0.
        return (wallpapers.size() + 2) / 3;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_class_row, parent, false);
            ClassItemHolder holder = new ClassItemHolder();
            holder.thumbnail = view.findViewById(R.id.class_item_thumbnail);
            holder.preview = view.findViewById(R.id.class_item_preview);
            holder.wallpaper = view.findViewById(R.id.class_item_wallpaper);
            view.setTag(holder);
        }
        ClassItemHolder holder = (ClassItemHolder) view.getTag();
        ImageView[] cells = { holder.thumbnail, holder.preview, holder.wallpaper };
        for (int column = 0; column < 3; column++) {
            int index = position * 3 + column;
            // Cells past the end, such as indexes 7 and 8 in the last row for 7 wallpapers, become
            // INVISIBLE rather than GONE, so the row keeps its three slots. Their bitmap is
            // cleared so a recycled row shows no stale image.
            cells[column].setVisibility(index < wallpapers.size() ? View.VISIBLE : View.INVISIBLE);
            cells[column].setImageBitmap(index < wallpapers.size() ? ResourceManager.getInstance(context)
                    .loadBitmap(wallpapers.get(index), width, height) : null);
        }
        return view;
    }
}
