/*
 * Looks up resource ids by name and type in the app's own package, using Resources.getIdentifier.
 * Each public method fixes the resource type. A name with no matching resource gives 0, which
 * later resource calls reject.
 */
package com.mobi.res;

import android.content.Context;

/**
 * 按名称取得应用的资源id
 */
public class ResUtil {

    private static int getId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getViewId(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getStringId(Context context, String name) {
        return getId(context, name, "string");
    }

    public static int getDrawableId(Context context, String name) {
        return getId(context, name, "drawable");
    }

    public static int getAnimId(Context context, String name) {
        return getId(context, name, "anim");
    }
}
