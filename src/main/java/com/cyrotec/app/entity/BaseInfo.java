package com.cyrotec.app.entity;

/**
 * A failed request in the network log: the network state it met and the api path.
 */
public class BaseInfo {
    public int netState;
    public String path;

    public BaseInfo(int netState, String path) {
        this.netState = netState;
        this.path = path;
    }
}
