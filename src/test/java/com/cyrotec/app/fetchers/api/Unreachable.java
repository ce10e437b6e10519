package com.cyrotec.app.fetchers.api;

import com.cyrotec.app.applicaiton.BaseYMTApp;
import com.cyrotec.app.entity.ApiEntity;

import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Map;

/**
 * Points one request class of the app's API maps at a loopback port nobody listens on.
 */
public final class Unreachable {
    private Unreachable() {
    }

    public static void point(Class<?> requestClass) throws IOException {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Map<String, ApiEntity> apiMap = ReflectionHelpers.getField(BaseYMTApp.apiManager, "apiMap");
        apiMap.get(requestClass.getName()).setDomain("127.0.0.1:" + closedPort);
    }
}
