package com.mobi.da.wrapper;

/**
 * Stand-in for the maker's points/payment SDK: the item that a payment is for.
 */
public class PayItem {

    public String id;
}
