/*
 * The detail screen opened from the lists. It registers for ResourceManager's wallpaper broadcasts
 * while alive, and keeps a download notification, the progress bar and the gallery in step with
 * them. Progress updates one notification with id 10. Every other event rebinds the selected
 * wallpaper and refreshes the gallery adapter.
 */
package lf.wallpaper.view.content.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.BaseAdapter;
import android.widget.Toast;

import lf.live.wallpaper.R;

/**
 * 列表界面打开的详细界面：接收下载、删除、应用与预览图的广播并刷新画面
 */
public class DetailBroadCast extends SPDetailsActivity {

    private final BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts are ignored until the gallery has an adapter to refresh.
            if (gallery.getAdapter() == null) {
                return;
            }
            if ("lf.wallpaper.l_wallpaper_download_progress".equals(action)) {
                int progress = intent.getIntExtra("progress", 0);
                // The notification is created lazily on the first progress event, and cleared when
                // the download ends so the next download starts fresh.
                if (notification == null) {
                    initNotification();
                }
                notification.contentView.setTextViewText(R.id.nofification_text_download, progress + "%");
                // Reusing id 10 replaces the same notification rather than stacking new ones.
                notificationManager.notify(10, notification);
                // The progress bar follows only the selected wallpaper. The value extra is always
                // the wallpaper id here, because progress is broadcast only with a progress id.
                if (intent.getStringExtra("value").equals(getSelectedWallpaper().getId())) {
                    progressBar.setProgress(progress);
                }
                return;
            }
            if ("lf.wallpaper.l_wallpaper_bitmap_loaded".equals(action)
                    || "lf.wallpaper.l_wallpaper_download_err".equals(action)) {
                notificationManager.cancel(10);
                notification = null;
            }
            if ("lf.wallpaper.l_wallpaper_download_err".equals(action)) {
                Toast.makeText(context, R.string.toast_download_failed, Toast.LENGTH_SHORT).show();
            } else if ("lf.wallpaper.l_wallpaper_applied".equals(action)) {
                closeLoadingDialog();
            }
            // Deleted, preview-loaded, downloaded, failed and applied events all end here, so the
            // shown status and images update.
            bindWallpaper(getSelectedWallpaper());
            ((BaseAdapter) gallery.getAdapter()).notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens only if super.onCreate has already set an adapter.
        if (gallery.getAdapter() != null) {
            stateRefresher.register((BaseAdapter) gallery.getAdapter());
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("lf.wallpaper.l_wallpaper_download_progress");
        filter.addAction("lf.wallpaper.l_wallpaper_bitmap_loaded");
        filter.addAction("lf.wallpaper.l_wallpaper_download_err");
        filter.addAction("lf.wallpaper.l_wallpaper_deleted");
        filter.addAction("lf.wallpaper.l_wallpaper_applied");
        filter.addAction("lf.wallpaper.wallpaper_l_previer_loaded");
        // ContentManager posts its broadcasts through the main handler, so events raised during
        // creation are sent only after this registration.
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Unregistering here matches the registration in onCreate, so the receiver stays active
        // while the screen is paused.
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
