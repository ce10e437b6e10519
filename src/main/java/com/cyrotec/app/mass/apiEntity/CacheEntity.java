/*
 * Wraps a cached object with the time it was stored and an optional lifetime in milliseconds, so a
 * caller can ask isCacheTimeOut whether the entry has expired.
 */
package com.cyrotec.app.mass.apiEntity;

public class CacheEntity {
    public long lastCacheTime = 0L;
    public long maxCacheTime = 0L;
    public int isHeigthCache = 0;
    public int encrypt = 0;

    public Object obj;

    /**
     * The encrypt argument goes into isHeigthCache, while the encrypt field keeps its 0 default;
     * maxCacheTime also stays 0 here.
     */
    public CacheEntity(int encrypt, Object obj) {
        super();
        this.isHeigthCache = encrypt;
        this.lastCacheTime = System.currentTimeMillis();
        this.obj = obj;
    }

    public CacheEntity(long timeOutMinute, int encrypt, Object obj) {
        super();
        // Minutes become milliseconds: a timeOutMinute of 5 gives 5 * 60 * 1000 = 300000.
        this.maxCacheTime = timeOutMinute * 60 * 1000L;
        this.isHeigthCache = encrypt;
        this.lastCacheTime = System.currentTimeMillis();
        this.obj = obj;
    }

    public CacheEntity(Object obj) {
        this(0, obj);
    }

    public CacheEntity(long timeOutMinute, Object obj) {
        this(timeOutMinute, 0, obj);
    }

    public boolean isCacheTimeOut() {
        // With no positive lifetime, as after the constructors that take no timeout, the entry
        // never times out.
        if (maxCacheTime <= 0) {
            return false;
        }
        // With a 300000 ms lifetime stored at time T, this turns true only once the clock passes T
        // + 300000.
        return (System.currentTimeMillis() - maxCacheTime) >
                lastCacheTime ? true : false;
    }

}
