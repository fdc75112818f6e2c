/*
 * The main tabbed screen. The hot and new tabs host WPClassActivity with the list keys
 * ContentManager uses, the local tab hosts WPLocalActivity, and the resource tab is a list of
 * server resource types inside this layout. While resumed it listens for the types arriving, and
 * for a type being picked, which opens that type's list.
 */
package lf.wallpaper.view.content.activity;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TabHost;

import com.mobi.livewallpaper.controler.content.ContentManager;

import lf.live.wallpaper.R;
import lf.wallpaper.view.content.adapter.ResourceTypeAdapter;

/**
 * 应用的主界面：热门、最新、资源类型与本地四个标签
 */
public class MainActivity extends TabActivity {

    /**
     * Wraps the live resourceTypes list from ContentManager, so refreshing it is enough to show
     * newly arrived types.
     */
    private ResourceTypeAdapter adapter;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("resource_type_change".equals(intent.getAction())) {
                // 打开该类型的列表，列表还空时先请求第一页
                String id = intent.getStringExtra("key_id");
                // Only an empty list triggers a request for page 1 of 18, so returning to a type
                // that already has items sends no new request. Results arrive later by broadcast.
                if (ContentManager.getInstance(context).getWallpapers(id).size() == 0) {
                    ContentManager.getInstance(context).loadWallpapers(id, 1, 18);
                }
                // The picked id and name come from the key_id and key_name extras.
                startActivity(new Intent(MainActivity.this, WPClassActivity.class)
                        .putExtra("com.resource.type", id)
                        .putExtra("network_name", intent.getStringExtra("key_name")));
            } else {
                // Only resource_type_loaded reaches this branch, since the filter allows just two
                // actions.
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        TabHost host = getTabHost();
        // The extras "-3" and "-4" match the hot and new list keys in ContentManager.
        host.addTab(host.newTabSpec("tab_hot").setIndicator(getString(R.string.tab_hot))
                .setContent(new Intent(this, WPClassActivity.class).putExtra("com.resource.type", "-3")));
        host.addTab(host.newTabSpec("tab_new").setIndicator(getString(R.string.tab_new))
                .setContent(new Intent(this, WPClassActivity.class).putExtra("com.resource.type", "-4")));
        host.addTab(host.newTabSpec("tab_combain_resource")
                .setIndicator(getString(R.string.tab_combain_resource)).setContent(R.id.resource_list));
        host.addTab(host.newTabSpec("tab_local").setIndicator(getString(R.string.tab_local))
                .setContent(new Intent(this, WPLocalActivity.class)));
        // The first call to getResourceTypes starts the request and returns an empty list, which
        // fills later.
        adapter = new ResourceTypeAdapter(this, 0, ContentManager.getInstance(this).getResourceTypes());
        ((ListView) findViewById(R.id.resource_list)).setAdapter(adapter);
        // The optional extra com.open.class selects a starting tab by tag, such as tab_local.
        if (getIntent().getStringExtra("com.open.class") != null) {
            host.setCurrentTabByTag(getIntent().getStringExtra("com.open.class"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered only between onResume and onPause, so types that arrived
        // while paused are picked up by this refresh.
        adapter.notifyDataSetChanged();
        IntentFilter filter = new IntentFilter("resource_type_change");
        filter.addAction("lf.wallpaper.resource_type_loaded");
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }
}
