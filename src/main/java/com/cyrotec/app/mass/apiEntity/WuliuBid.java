package com.cyrotec.app.mass.apiEntity;

/**
 * Wraps a single bid id, kept as given, including null.
 */
public class WuliuBid {
    public String bid_id;

    public WuliuBid(String bid_id) {
        this.bid_id = bid_id;
    }
}
