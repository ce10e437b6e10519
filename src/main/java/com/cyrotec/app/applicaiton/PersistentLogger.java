package com.cyrotec.app.applicaiton;

import java.util.List;

/**
 * Holds log events in memory. YMTLogger collects them when the app goes to the background and
 * hands them to the disk logger for upload.
 */
public interface PersistentLogger {

    /**
     * The pending events, each a {@link com.cyrotec.app.entity.LogEntity}; may be null.
     */
    List<Object> getEvents();
}
