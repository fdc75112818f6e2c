/*
 * Performs the detail-screen operations on top of the shared ContentManager. It downloads and
 * deletes wallpaper files, decodes images, fetches previews and sets the system wallpaper. Its
 * lists are the ContentManager lists themselves, and outcomes are announced through
 * ContentManager.broadcast with the wallpaper id as the value. Previews are cached in memory by
 * id. Downloaded files live in the app files directory, and their JSON is recorded in
 * SharedPreferences so they survive restarts.
 */
package com.mobi.livewallpaper.controler.content;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lf.live.wallpaper.R;
import lf.wallpaper.view.content.activity.PreviewActivity;

/**
 * 详细界面使用的资源操作：各列表（与ContentManager的列表为同一对象）、下载、删除、图片与设为壁纸
 */
public class ResourceManager {

    private static ResourceManager instance;

    private final ContentManager content;
    /**
     * A key mapped to null means a request is in flight. A key with bytes means the preview has
     * arrived. No key means it was never requested, or the last request failed.
     */
    private final Map<String, byte[]> previews = new HashMap<String, byte[]>(); // 已取得的预览图
    /**
     * Updated on every getInstance call that passes an Activity. preview needs it to have been
     * set.
     */
    private Activity activity; // 最后一个使用本管理器的Activity，用于打开预览
    private boolean firstEnter;

    private ResourceManager(ContentManager content) {
        this.content = content;
    }

    public static synchronized ResourceManager getInstance(Context context) {
        ContentManager content = ContentManager.getInstance(context);
        // Rebuilt whenever ContentManager was rebuilt, so both always share the same lists and
        // state.
        if (instance == null || instance.content != content) {
            instance = new ResourceManager(content);
        }
        if (context instanceof Activity) {
            instance.activity = (Activity) context;
        }
        return instance;
    }

    /**
     * This is the hot list, keyed "-3".
     */
    public List<Wallpaper> getScreenList() {
        return content.getHotWallpapers();
    }

    /**
     * This is the new list, keyed "-4".
     */
    public List<Wallpaper> getLockerList() {
        return content.getNewWallpapers();
    }

    public List<Wallpaper> getList(String type) {
        return content.getWallpapers(type);
    }

    /**
     * Bundled and downloaded wallpapers together.
     */
    public List<Wallpaper> getAssetsList() {
        return content.getLocalWallpapers();
    }

    /**
     * Bundled wallpapers only.
     */
    public List<Wallpaper> getInitAssetsList() {
        return content.bundled;
    }

    private File file(Wallpaper wallpaper) {
        // Each wallpaper has one file, named <id>.png in the app's private files directory.
        // download, delete and loadBitmap all go through this method.
        return new File(content.context.getFilesDir(), wallpaper.getId() + ".png");
    }

    /**
     * 在后台下载壁纸到应用的文件中，完成后加入本地列表
     */
    public void download(final Wallpaper wallpaper) {
        // The status is set on the caller's thread before the worker starts, so the UI can show
        // downloading immediately.
        wallpaper.status = Wallpaper.Status.DOWNLOADING;
        // A separate thread is used instead of the loader queue, so a download is not held behind
        // list requests and is not dropped by cancelLoading.
        new Thread() {
            @Override
            public void run() {
                try {
                    FileOutputStream out = new FileOutputStream(file(wallpaper));
                    // Passing the id as progressId makes ContentManager.read broadcast
                    // l_wallpaper_download_progress for this wallpaper.
                    out.write(content.fetch("file?id=" + wallpaper.getId(), wallpaper.getId()));
                    out.close();
                    // State changes only after the file is fully written. A wallpaper marked
                    // DOWNLOADED therefore always has a complete file when the write succeeds.
                    content.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            wallpaper.status = Wallpaper.Status.DOWNLOADED;
                            // This stores the JSON under the id, which the ContentManager
                            // constructor reads back to restore the local list.
                            content.downloaded.edit()
                                    .putString(wallpaper.getId(), wallpaper.json.toString()).commit();
                            content.getLocalWallpapers().add(wallpaper);
                            content.broadcast("lf.wallpaper.l_wallpaper_bitmap_loaded", wallpaper.getId());
                            content.broadcast("lf.wallpaper.local_l_wallpaper_loaded", wallpaper.getId());
                        }
                    });
                } catch (Exception e) {
                    // Any failure, including an HTTP error reported as IllegalStateException,
                    // removes the partial file and returns the status to not downloaded.
                    file(wallpaper).delete();
                    wallpaper.status = null;
                    content.broadcast("lf.wallpaper.l_wallpaper_download_err", wallpaper.getId());
                }
            }
        }.start();
    }

    /**
     * Reverses download: it removes the file, the stored JSON, the status and the local-list
     * entry, then announces the deletion.
     */
    public void delete(Wallpaper wallpaper) {
        file(wallpaper).delete();
        content.downloaded.edit().remove(wallpaper.getId()).commit();
        wallpaper.status = null;
        content.getLocalWallpapers().remove(wallpaper);
        content.broadcast("lf.wallpaper.l_wallpaper_deleted", wallpaper.getId());
    }

    /**
     * 取得壁纸的图片，宽为-1时取原大小。本地没有时取预览图：还未取得则在后台请求，
     * 到达后广播，这次返回null。每次都返回新的Bitmap
     */
    public Bitmap loadBitmap(final Wallpaper wallpaper, int width, int height) {
        // Sources are tried in order: the asset, the downloaded file, the cached preview bytes,
        // then a preview request. A wallpaper that is still downloading therefore falls through to
        // the preview.
        Bitmap bitmap;
        try {
            if (wallpaper.getAssets()) {
                bitmap = BitmapFactory.decodeStream(content.context.getAssets().open(
                        "wallpaper/" + wallpaper.getId() + ".png"));
            } else if (Wallpaper.Status.DOWNLOADED.equals(wallpaper.getStatus())) {
                bitmap = BitmapFactory.decodeFile(file(wallpaper).getPath());
            } else if (previews.get(wallpaper.getId()) != null) {
                byte[] data = previews.get(wallpaper.getId());
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            } else {
                // The null return means the bitmap is not ready yet. The caller should retry after
                // wallpaper_l_previer_loaded arrives.
                loadPreview(wallpaper.getId());
                return null;
            }
        } catch (IOException e) {
            // Only opening the asset throws here. Undecodable data makes the decoders return null,
            // and null is returned as is.
            return null;
        }
        // With a positive width the image is scaled to exactly width by height, without keeping
        // its aspect ratio. Width -1 keeps the decoded size.
        if (bitmap != null && width > 0) {
            return Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        return bitmap;
    }

    private void loadPreview(final String id) {
        if (previews.containsKey(id)) {
            return; // 已在请求中
        }
        // The marker is placed before queueing, so further loadBitmap calls do not queue duplicate
        // requests.
        previews.put(id, null);
        content.loader.execute(new Runnable() {
            @Override
            public void run() {
                byte[] data = null;
                try {
                    // Any failure leaves data null, and that is handled below.
                    data = content.fetch("preview?id=" + id, null);
                } catch (Exception e) {
                }
                final byte[] result = data;
                content.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            // Removing the marker on failure lets the next loadBitmap request the
                            // preview again.
                            previews.remove(id);
                        } else {
                            previews.put(id, result);
                            content.broadcast("lf.wallpaper.wallpaper_l_previer_loaded", id);
                        }
                    }
                });
            }
        });
    }

    public void like(final Wallpaper wallpaper, Context context) {
        // The request is fire-and-forget; its response and any failure are ignored.
        content.loader.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    content.fetch("like?id=" + wallpaper.getId(), null);
                } catch (Exception e) {
                }
            }
        });
    }

    public void preview(Wallpaper wallpaper, boolean vip) {
        // The result comes back to the last recorded Activity with request code 10. The vip flag
        // does not affect the request.
        activity.startActivityForResult(new Intent(activity, PreviewActivity.class).putExtra("id",
                wallpaper.getId()), 10);
    }

    /**
     * 设为桌面壁纸：full时用原图，否则缩放到屏幕大小，完成后广播
     */
    public void tryUse(Wallpaper wallpaper, boolean full) {
        // Decoding and setting happen on the calling thread.
        DisplayMetrics metrics = content.context.getResources().getDisplayMetrics();
        try {
            // full passes -1 so the original size is kept. Otherwise the image is scaled to the
            // display's pixel size, for example 720 by 1280.
            WallpaperManager.getInstance(content.context).setBitmap(full ? loadBitmap(wallpaper, -1, -1)
                    : loadBitmap(wallpaper, metrics.widthPixels, metrics.heightPixels));
        } catch (IOException e) {
        }
        // The applied broadcast is sent even when setBitmap failed, so the detail screen always
        // closes its loading dialog.
        content.broadcast("lf.wallpaper.l_wallpaper_applied", wallpaper.getId());
    }

    public boolean hasOldVersion() {
        try {
            // getPackageInfo throws NameNotFoundException when the package named by
            // old_version_package is not installed.
            content.context.getPackageManager().getPackageInfo(
                    content.context.getString(R.string.old_version_package), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void setFirstEnter(boolean firstEnter) {
        this.firstEnter = firstEnter;
    }

    /** 丢弃还未开始的加载 */
    public void cancelLoading() {
        // Only jobs still waiting in the queue are dropped; a running job finishes. Dropped jobs
        // never run, so they send no broadcast.
        content.loader.getQueue().clear();
    }

    public void saveState(Bundle outState) {
        // Saved under the key first_enter.
        outState.putBoolean("first_enter", firstEnter);
    }
}
