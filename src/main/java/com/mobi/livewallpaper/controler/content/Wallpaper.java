/*
 * Wraps one wallpaper's JSON record. Each getter reads its field from the JSON on every call, so a
 * missing field yields opt's default: an empty string or 0. Status is package-visible and is
 * changed by ContentManager and ResourceManager.
 */
package com.mobi.livewallpaper.controler.content;

import org.json.JSONObject;

/**
 * 一张壁纸的资料，取自服务器或内置清单的JSON
 */
public class Wallpaper {

    public enum Status {
        DOWNLOADING, DOWNLOADED
    }

    /**
     * This is the exact object that download writes to SharedPreferences.
     */
    final JSONObject json;
    private final boolean assets; // 内置于assets中，不能删除
    /**
     * Set to DOWNLOADING while a download runs, and to DOWNLOADED for bundled and finished
     * wallpapers.
     */
    Status status; // null表示未下载

    Wallpaper(JSONObject json, boolean assets) {
        this.json = json;
        this.assets = assets;
    }

    public String getId() {
        return json.optString("id");
    }

    public String getName() {
        return json.optString("name");
    }

    public String getSize() {
        return json.optString("size");
    }

    public int getDownloadTime() {
        return json.optInt("downloadTime");
    }

    public int getALike() {
        return json.optInt("aLike");
    }

    public int getPayPoint() {
        return json.optInt("payPoint");
    }

    public boolean getAssets() {
        return assets;
    }

    public Status getStatus() {
        return status;
    }
}
