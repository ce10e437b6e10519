package com.cyrotec.app.fetchers.api;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the APIRunnables whose asynchronous call is running, from the moment it is handed to
 * OkHttp until its response or failure arrives. finished is called from OkHttp's threads.
 */
public class APIDispatcher {
    private final Set<APIRunnable> running = new HashSet<APIRunnable>();

    synchronized void executed(APIRunnable runnable) {
        running.add(runnable);
    }

    synchronized void finished(APIRunnable runnable) {
        running.remove(runnable);
    }
}
