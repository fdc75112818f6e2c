/*
 * Binds local wallpapers to grid cells, each bitmap loaded at a third of the screen size. chosenId
 * and selectionMode take effect on the next getView, because the setters do not notify the
 * adapter. Each delete marker's tag holds the wallpaper of its current cell, and a tap on it hands
 * that wallpaper to ResourceManager.delete. removeDeleted later drops entries whose status has
 * gone null.
 */
package lf.wallpaper.view.content.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.mobi.livewallpaper.controler.content.ResourceManager;
import com.mobi.livewallpaper.controler.content.Wallpaper;

import java.util.ArrayList;
import java.util.List;

import lf.live.wallpaper.R;

/**
 * 本地壁纸的格子：标出已选用的壁纸；选择模式下可删除的格子显示删除标记，点击即删除
 */
public class LocalWallpaperAdapter extends ArrayAdapter<Wallpaper> implements View.OnClickListener {

    private final int width, height;
    private final List<Wallpaper> wallpapers;
    private String chosenId;
    private boolean selectionMode;

    public LocalWallpaperAdapter(Context context, int screenWidth, int screenHeight,
            List<Wallpaper> wallpapers) {
        super(context, 0, wallpapers);
        // One third of the screen in each direction; for example, 1080x1920 gives 360x640 for
        // loadBitmap.
        width = screenWidth / 3;
        height = screenHeight / 3;
        this.wallpapers = wallpapers;
    }

    public void setChosenId(String chosenId) {
        this.chosenId = chosenId;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    /** 去掉已不是下载状态的壁纸 */
    public void removeDeleted() {
        // Iterates over a copy because ArrayAdapter.remove changes the same list this loop would
        // otherwise be walking, which would throw ConcurrentModificationException.
        for (Wallpaper wallpaper : new ArrayList<Wallpaper>(wallpapers)) {
            if (wallpaper.getStatus() == null) {
                remove(wallpaper);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_local, parent, false);
            LocalItemHolder holder = new LocalItemHolder();
            holder.image = view.findViewById(R.id.local_item_image);
            holder.chosen = view.findViewById(R.id.local_item_chosen);
            holder.delete = view.findViewById(R.id.local_item_delete);
            // The listener is attached once per inflated view; the wallpaper it acts on comes from
            // the tag that is reset on every bind.
            holder.delete.setOnClickListener(this);
            view.setTag(holder);
        }
        Wallpaper wallpaper = getItem(position);
        LocalItemHolder holder = (LocalItemHolder) view.getTag();
        holder.image.setImageBitmap(ResourceManager.getInstance(getContext()).loadBitmap(wallpaper,
                width, height));
        // The comparison starts from the wallpaper's id, so a null chosenId simply marks no cell.
        holder.chosen.setVisibility(wallpaper.getId().equals(chosenId) ? View.VISIBLE : View.GONE);
        // The delete marker shows only in selection mode, and never for a wallpaper whose
        // getAssets() is true.
        holder.delete.setVisibility(selectionMode && !wallpaper.getAssets() ? View.VISIBLE : View.GONE);
        holder.delete.setTag(wallpaper);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Deletes through ResourceManager without touching this list; the entry leaves the grid
        // only when removeDeleted runs.
        ResourceManager.getInstance(getContext()).delete((Wallpaper) v.getTag());
    }
}
