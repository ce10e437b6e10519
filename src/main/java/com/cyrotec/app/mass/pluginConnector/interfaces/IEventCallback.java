/*
 * Callback that pairs an event of type E with a handler for a T value.
 */
package com.cyrotec.app.mass.pluginConnector.interfaces;

/**
 * 事件回调处理
 */
public interface IEventCallback<E, T> {
    E getEvent();

    void onCallback(T t);
}
