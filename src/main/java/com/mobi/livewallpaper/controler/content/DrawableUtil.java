/*
 * Renders a drawable at its intrinsic size into a new ARGB_8888 bitmap.
 */
package com.mobi.livewallpaper.controler.content;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class DrawableUtil {

    /**
     * 把Drawable画到一张新的Bitmap上
     */
    public static Bitmap convert(Drawable drawable) {
        // A drawable with no intrinsic size reports -1, and createBitmap then throws
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }
}
