package com.cyrotec.app.mass.manager;

/**
 * Flags that the push side sets for the customer chatting page, which reads and clears them.
 */
public class ChattingManager {

    /**
     * Set when new chat messages were stored from polling, so the chatting page reloads them.
     */
    public static volatile boolean needsSyncWithPollingMsg = false;

    /**
     * Set when a chat notification opened the main page (app in background), so the main page
     * goes on to the chatting page.
     */
    public static volatile boolean opensChattingFromMainActivity = false;
}
