package com.cyrotec.app.entity;

/**
 * One network request as HttpLogManager counts it: its timing, and for a failure the exception
 * class, the error code and the network state.
 */
public class HttpLogEntity {
    public String className;
    public String callState;
    public int netState;
    public String errorStr;
    public int errorCode;
    public TimeLog timeLog;
    public String path;
    public String postType;

    public HttpLogEntity() {
    }

    public HttpLogEntity(String className, String callState, int netState, String errorStr, int errorCode) {
        this.className = className;
        this.callState = callState;
        this.netState = netState;
        this.errorStr = errorStr;
        this.errorCode = errorCode;
    }
}
