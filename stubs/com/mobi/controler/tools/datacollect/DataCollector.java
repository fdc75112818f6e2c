package com.mobi.controler.tools.datacollect;

import android.content.Context;

/**
 * Stand-in for the maker's statistics upload, which can't be had: there is nothing to send.
 */
public class DataCollector {

    private static final DataCollector INSTANCE = new DataCollector();

    public static DataCollector getInstance(Context context) {
        return INSTANCE;
    }

    public void submit() {
    }
}
