package com.mobi.da.wrapper;

import android.app.Activity;
import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the payment part of the maker's points/payment SDK: payment is on, nobody is VIP,
 * and every payment is refused. Only a test's own call to markPaid makes an item paid.
 */
public class PayManager {

    private static final PayManager INSTANCE = new PayManager();

    private final Set<String> paid = new HashSet<String>();

    public static PayManager getInstance(Context context) {
        return INSTANCE;
    }

    public boolean isPayEnabled() {
        return true;
    }

    public boolean isVip() {
        return false;
    }

    public boolean isPaid(PayItem item) {
        return paid.contains(item.id);
    }

    /** Refuses: no payment can be made here. */
    public boolean pay(Activity activity, PayItem item) {
        return false;
    }

    /** For tests only. */
    public void markPaid(String id) {
        paid.add(id);
    }
}
