/*
 * Manages the app's wallpapers. Pages of each server list are fetched on a single background
 * thread, and the results are merged into per-type lists on the main thread, where they are also
 * broadcast. At construction it loads the bundled wallpapers from the assets manifest and the
 * downloaded ones from SharedPreferences. obtain keeps exactly one Wallpaper object per id, so a
 * status change made through ResourceManager shows in every list that holds that wallpaper. Lists
 * are handed out live, and callers learn about changes only through broadcasts whose "value" extra
 * carries a type or an id.
 */
package com.mobi.livewallpaper.controler.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.mobi.controler.tools.Tools;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import lf.live.wallpaper.R;

/**
 * 壁纸内容的管理：从壁纸服务器分页取得各列表，保存本地（内置与已下载）的壁纸。
 * 每个id只有一个Wallpaper对象，所以状态的改变在所有列表中都看得到。
 */
public class ContentManager {

    private static ContentManager instance;

    /**
     * Always the application context, set by getInstance, so the singleton does not hold on to an
     * Activity.
     */
    final Context context;
    /**
     * Background results are posted here so that every list mutation and broadcast runs on the
     * main thread.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One thread with an unbounded queue runs network jobs one at a time, in the order they were
     * submitted. ResourceManager.cancelLoading clears this queue.
     */
    final ThreadPoolExecutor loader = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());
    /**
     * Each value is a wallpaper's JSON string, written by ResourceManager.download and turned back
     * into Wallpaper objects by the constructor.
     */
    final SharedPreferences downloaded; // 已下载壁纸的JSON，以id为键
    /**
     * Wallpapers from assets/wallpapers.json, in manifest order. ResourceManager exposes this list
     * directly.
     */
    final List<Wallpaper> bundled = new ArrayList<Wallpaper>();
    private final String server;
    /**
     * Maps an id to its single Wallpaper instance. Entries are only ever added, so the first JSON
     * seen for an id is kept.
     */
    private final Map<String, Wallpaper> wallpapers = new HashMap<String, Wallpaper>();
    /**
     * Maps a type key to its accumulated list; "-3" is the hot list and "-4" is the new list.
     */
    private final Map<String, List<Wallpaper>> lists = new HashMap<String, List<Wallpaper>>();
    /**
     * Bundled wallpapers followed by downloaded ones. ResourceManager appends to this list on
     * download and removes from it on delete.
     */
    private final List<Wallpaper> local = new ArrayList<Wallpaper>();
    /**
     * Each entry is {id, name}, filled once by getResourceTypes.
     */
    private final List<String[]> resourceTypes = new ArrayList<String[]>();
    /**
     * Set before the types request is queued, so repeated calls do not queue duplicates. It is
     * reset on failure so a later call retries.
     */
    private boolean typesAsked;
    /**
     * Set when a fetch fails with an IOException, and cleared by the connectivity receiver once
     * the network is back.
     */
    private boolean offline;

    private ContentManager(Context context) throws Exception {
        this.context = context;
        server = context.getString(R.string.server_url);
        downloaded = context.getSharedPreferences("downloaded", Context.MODE_PRIVATE);
        // Length 0 and a null progress id make read skip progress broadcasts. A missing asset or
        // bad JSON makes this constructor throw, and getInstance rethrows that as
        // IllegalStateException.
        JSONArray array = new JSONArray(new String(read(context.getAssets().open("wallpapers.json"),
                0, null), "UTF-8"));
        for (int i = 0; i < array.length(); i++) {
            // Bundled entries are obtained first, so they are flagged as assets.
            bundled.add(obtain(array.getJSONObject(i), true));
        }
        local.addAll(bundled);
        for (Object json : downloaded.getAll().values()) {
            local.add(obtain(new JSONObject((String) json), false));
        }
        // Both bundled and downloaded wallpapers count as downloaded, which lets loadBitmap read
        // them locally.
        for (Wallpaper wallpaper : local) {
            wallpaper.status = Wallpaper.Status.DOWNLOADED;
        }
        // 网络恢复时通知各界面重新加载
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The receiver fires on every connectivity change but refreshes only after a
                // recorded failure. Its first broadcast after recovery clears offline, so later
                // changes do not repeat it.
                if (offline && Tools.Network.networkCanUse(context)) {
                    offline = false;
                    context.sendBroadcast(new Intent("lw_refresh_resource_for_socket"));
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static synchronized ContentManager getInstance(Context context) {
        Context application = context.getApplicationContext();
        // The instance is rebuilt whenever the application context differs from the one it was
        // built with. Otherwise every caller shares one instance.
        if (instance == null || instance.context != application) {
            try {
                instance = new ContentManager(application);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    public List<Wallpaper> getHotWallpapers() {
        return getWallpapers("-3");
    }

    public List<Wallpaper> getNewWallpapers() {
        return getWallpapers("-4");
    }

    /**
     * Creates the list on first request and caches it. load appends to this same object later, so
     * callers should keep the reference and refresh when a broadcast arrives.
     */
    public List<Wallpaper> getWallpapers(String type) {
        List<Wallpaper> list = lists.get(type);
        if (list == null) {
            list = new ArrayList<Wallpaper>();
            lists.put(type, list);
        }
        return list;
    }

    public List<Wallpaper> getLocalWallpapers() {
        return local;
    }

    public Wallpaper getWallpaper(String id) {
        return wallpapers.get(id);
    }

    /**
     * 资源类型的列表，每项为{id, 名称}。第一次取得时向服务器请求，到达后广播
     */
    public List<String[]> getResourceTypes() {
        if (!typesAsked) {
            typesAsked = true;
            // On success the array is parsed in the background, but resourceTypes is filled on the
            // main thread, where it is also read.
            loader.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        final JSONArray array = new JSONArray(new String(fetch("types", null), "UTF-8"));
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < array.length(); i++) {
                                    resourceTypes.add(new String[] {
                                            array.optJSONObject(i).optString("id"),
                                            array.optJSONObject(i).optString("name") });
                                }
                                // This broadcast has no extras; receivers simply re-read the list
                                // they already hold.
                                context.sendBroadcast(new Intent("lf.wallpaper.resource_type_loaded"));
                            }
                        });
                    } catch (Exception e) {
                        typesAsked = false;
                        fail(e, null);
                    }
                }
            });
        }
        // The first call returns the still-empty list. It fills after the request completes.
        return resourceTypes;
    }

    /**
     * For example, page 2 with size 18 requests list?type=-3&page=2&size=18. Any items broadcast
     * l_hot_wallpaper_loaded with value "-3", and an empty page broadcasts
     * l_err_hot_wallpaper_loaded.
     */
    public void loadHotWallpapers(int page, int size) {
        load("-3", page, size, "lf.wallpaper.l_hot_wallpaper_loaded",
                "lf.wallpaper.l_err_hot_wallpaper_loaded");
    }

    public void loadNewWallpapers(int page, int size) {
        load("-4", page, size, "lf.wallpaper.l_new_wallpaper_loaded",
                "lf.wallpaper.l_err_new_wallpaper_loaded");
    }

    public void loadWallpapers(String type, int page, int size) {
        load(type, page, size, "lf.wallpaper.l_wallpaper_loaded", "lf.wallpaper.l_wallpaper_nomore");
    }

    /**
     * 在后台取得一页壁纸，在主线程中追加到该类型的列表后广播结果
     */
    private void load(final String type, final int page, final int size, final String loaded,
            final String empty) {
        loader.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Fetching and parsing happen on the loader thread. A parse error becomes a
                    // JSONException, which fail reports as server_err.
                    final JSONArray array = new JSONArray(new String(fetch("list?type=" + type
                            + "&page=" + page + "&size=" + size, null), "UTF-8"));
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // obtain runs here, on the main thread, so the shared wallpapers map
                            // is touched only from there after construction.
                            List<Wallpaper> list = getWallpapers(type);
                            for (int i = 0; i < array.length(); i++) {
                                Wallpaper wallpaper = obtain(array.optJSONObject(i), false);
                                // contains compares by identity, which works because obtain
                                // returns the same object for the same id. A page that repeats
                                // earlier items therefore adds nothing for them.
                                if (!list.contains(wallpaper)) {
                                    list.add(wallpaper);
                                }
                            }
                            // The choice depends on the size of the fetched page, not on how many
                            // items were new. A page of only known items still broadcasts the
                            // loaded action.
                            broadcast(array.length() > 0 ? loaded : empty, type);
                        }
                    });
                } catch (Exception e) {
                    fail(e, type);
                }
            }
        });
    }

    /**
     * 连接失败时广播download_err，服务器回答错误时广播server_err
     */
    void fail(Exception e, String type) {
        // Connection failures from fetch are IOExceptions, so only they mark the manager offline.
        // An HTTP status of 400 or more arrives as IllegalStateException and is reported as
        // server_err.
        if (e instanceof IOException) {
            offline = true;
            broadcast("download_err", type);
        } else {
            broadcast("server_err", type);
        }
    }

    /**
     * 在主线程中广播，使正在创建的界面先登记好接收器
     */
    void broadcast(final String action, final String value) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The value extra holds the list type for load results, the wallpaper id for
                // ResourceManager events, and null for a failed types request.
                context.sendBroadcast(new Intent(action).putExtra("value", value));
            }
        });
    }

    Wallpaper obtain(JSONObject json, boolean assets) {
        // Wallpapers are keyed by the JSON "id" field. An id already known keeps its first object,
        // and the new JSON is ignored.
        if (!wallpapers.containsKey(json.optString("id"))) {
            wallpapers.put(json.optString("id"), new Wallpaper(json, assets));
        }
        return wallpapers.get(json.optString("id"));
    }

    /**
     * 向壁纸服务器请求path的内容；progressId不为空时广播该壁纸的下载进度
     */
    byte[] fetch(String path, String progressId) throws IOException {
        // The path is appended to server_url exactly as given, with no separator added.
        HttpURLConnection connection = (HttpURLConnection) new URL(server + path).openConnection();
        try {
            // Calling getResponseCode performs the request, so a connection failure surfaces here
            // as an IOException.
            if (connection.getResponseCode() >= 400) {
                throw new IllegalStateException("HTTP " + connection.getResponseCode());
            }
            // getContentLength is -1 when the server sends no length, and read then sends no
            // progress.
            return read(connection.getInputStream(), connection.getContentLength(), progressId);
        } finally {
            // Disconnecting in finally releases the connection whether or not the read succeeded.
            connection.disconnect();
        }
    }

    byte[] read(InputStream in, int length, String progressId) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int count, percent = -1;
        // Reads in 1 KB chunks until read returns -1, that is, end of stream.
        while ((count = in.read(buffer)) > 0) {
            out.write(buffer, 0, count);
            // The integer percentage is broadcast only when it changes. For example, with length
            // 2048, the first chunk gives 1024*100/2048 = 50 and the second gives 100, so there
            // are two broadcasts.
            if (progressId != null && length > 0 && out.size() * 100 / length != percent) {
                percent = out.size() * 100 / length;
                // This is sent from the calling thread, which is the downloader thread during
                // downloads.
                context.sendBroadcast(new Intent("lf.wallpaper.l_wallpaper_download_progress")
                        .putExtra("value", progressId).putExtra("progress", percent));
            }
        }
        in.close();
        return out.toByteArray();
    }
}
