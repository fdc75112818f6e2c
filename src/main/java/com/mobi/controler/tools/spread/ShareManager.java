/*
 * Shares text through the system share chooser, and attaches an image when one can be written. The
 * text always goes in EXTRA_TEXT. The bitmap is written as a PNG to the external cache and
 * attached as a file URI, which also switches the MIME type to image/png. The chooser is started
 * for a result, so the calling Activity receives it in onActivityResult with request code 23.
 */
package com.mobi.controler.tools.spread;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.mobi.controler.tools.spread.data.ShareContent;
import com.mobi.controler.tools.spread.platform.SharePlatform;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 通过系统的分享选择器分享文字与图片，结果以请求码23回到Activity
 */
public class ShareManager {

    private final Activity activity;

    private ShareManager(Activity activity) {
        this.activity = activity;
    }

    public static ShareManager getInstance(Context context) {
        // The context must be an Activity, or the cast throws ClassCastException. Each call builds
        // a new manager around that Activity.
        return new ShareManager((Activity) context);
    }

    public void share(ShareContent content, SharePlatform platform, int code) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, content.text);
        try {
            // The file name is fixed, so each share overwrites the previous image.
            File file = new File(activity.getExternalCacheDir(), "share.png");
            FileOutputStream out = new FileOutputStream(file);
            content.image.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            // The type and stream are set only after the file is fully written and closed. If an
            // IOException occurs, the intent stays text/plain.
            intent.setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        } catch (IOException e) {
            // 图片写不出时只分享文字
        }
        activity.startActivityForResult(Intent.createChooser(intent, "分享到"), 23);
    }
}
