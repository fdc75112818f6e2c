/*
 * Holds the text to share, fixed at construction, and an optional bitmap set afterwards.
 */
package com.mobi.controler.tools.spread.data;

import android.graphics.Bitmap;

/**
 * 要分享的文字与图片
 */
public class ShareContent {

    public final String text;
    /**
     * Starts as null until setImage is called.
     */
    public Bitmap image;

    public ShareContent(String text) {
        this.text = text;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }
}
