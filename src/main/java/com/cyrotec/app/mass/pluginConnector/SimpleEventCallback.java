/*
 * Fixes the event type to Object and returns a null event, so subclasses implement only
 * onCallback.
 */
package com.cyrotec.app.mass.pluginConnector;

import com.cyrotec.app.mass.pluginConnector.interfaces.IEventCallback;

/**
 * 简化版Event
 */
public abstract class SimpleEventCallback<T> implements IEventCallback<Object, T> {
    @Override
    public Object getEvent() {
        return null;
    }
}
