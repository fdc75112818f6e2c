package com.mobi.da.wrapper;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the account part of the maker's points/payment SDK: nobody is signed in, trying a
 * wallpaper is allowed, and leaving opens no address.
 */
public class DaController {

    private static final DaController INSTANCE = new DaController();

    public static DaController getInstance(Context context) {
        return INSTANCE;
    }

    public Object getUserInfo(Context context) {
        return null;
    }

    public boolean isTryUseEnabled() {
        return true;
    }

    public void exit(Context context, DaCallback callback) {
        if (callback != null) {
            callback.onFinish();
        }
    }

    public void exitWithShare(Activity activity, String url) {
        activity.finish();
    }
}
