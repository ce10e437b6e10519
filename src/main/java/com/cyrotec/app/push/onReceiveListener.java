/*
 * Callbacks a SocketClient makes from its reader and writer threads.
 */
package com.cyrotec.app.push;

public interface onReceiveListener {
    void onConnected();

    void receive(String command);

    void onException(Exception e);

    void onClose();
}
