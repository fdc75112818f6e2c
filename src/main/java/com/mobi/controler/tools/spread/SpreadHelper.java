/*
 * Shows a short toast for a share result. Code 9 shows the success text, and any other code shows
 * the no-image failure text.
 */
package com.mobi.controler.tools.spread;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

/**
 * 告诉用户分享的结果：9为已分享，3为没有可分享的图片
 */
public class SpreadHelper {

    public static void notifyResult(Context context, String key, int code) {
        // Delegates to the four-argument form with no icon.
        notifyResult(context, key, code, null);
    }

    public static void notifyResult(Context context, String key, int code, Drawable icon) {
        Toast.makeText(context, code == 9 ? "分享成功" : "分享失败：没有可分享的图片",
                Toast.LENGTH_SHORT).show();
    }
}
