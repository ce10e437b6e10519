package com.cyrotec.app.entity;

/**
 * Average, minimum and maximum of one request stage, in milliseconds.
 */
public class BaseCount {
    public int avg;
    public int min;
    public int max;

    @Override
    public String toString() {
        return "avg=" + avg + " min=" + min + " max=" + max;
    }
}
