package com.mobi.da.wrapper;

import android.content.Context;

/**
 * Stand-in for the maker's points/payment SDK: the name of its points unit.
 */
public class PointUnit {

    public static void load(Context context) {
    }

    public static String getName() {
        return "积分";
    }
}
