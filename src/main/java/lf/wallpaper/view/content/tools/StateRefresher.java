/*
 * Keeps every adapter passed to register, duplicates included, and calls notifyDataSetChanged on
 * each in the order they were registered. There is no way to unregister, so the adapters are held
 * for this object's whole lifetime.
 */
package lf.wallpaper.view.content.tools;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 刷新登记过的适配器，使其显示各壁纸当前的状态
 */
public class StateRefresher {

    private final List<BaseAdapter> adapters = new ArrayList<BaseAdapter>();

    public void register(BaseAdapter adapter) {
        adapters.add(adapter);
    }

    public void refresh() {
        for (BaseAdapter adapter : adapters) {
            adapter.notifyDataSetChanged();
        }
    }
}
