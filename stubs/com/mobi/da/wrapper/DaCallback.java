package com.mobi.da.wrapper;

/**
 * Stand-in for the maker's points/payment SDK: told when the SDK is done with a request.
 */
public interface DaCallback {

    void onFinish();
}
