/*
 * Shows each {id, name} pair as a plain TextView and turns a tap into a resource_type_change
 * broadcast carrying key_id and key_name for any receiver of that action.
 */
package lf.wallpaper.view.content.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 资源类型列表，每项为{id, 名称}。点击某类型时广播resource_type_change
 */
public class ResourceTypeAdapter extends ArrayAdapter<String[]> implements View.OnClickListener {

    public ResourceTypeAdapter(Context context, int resource, List<String[]> types) {
        super(context, resource, types);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is cast straight to TextView, so only this adapter's own views may come
        // back here; padding, text size, tag and listener are applied again on every call.
        TextView view = convertView != null ? (TextView) convertView : new TextView(getContext());
        view.setPadding(24, 24, 24, 24);
        view.setTextSize(18);
        view.setText(getItem(position)[1]);
        view.setTag(getItem(position));
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        String[] type = (String[]) v.getTag();
        getContext().sendBroadcast(new Intent("resource_type_change").putExtra("key_id", type[0])
                .putExtra("key_name", type[1]));
    }
}
