/*
 * Stand-in for the networkbench APM agent's URLConnection instrumentation (not served by any
 * registry): hands back the connection it is given.
 */
package com.networkbench.agent.impl.instrumentation;

import java.net.URLConnection;

public class NBSInstrumentation {
    public static URLConnection openConnection(URLConnection connection) {
        return connection;
    }
}
