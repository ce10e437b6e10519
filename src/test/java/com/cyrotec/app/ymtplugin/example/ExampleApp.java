package com.cyrotec.app.ymtplugin.example;

import android.view.LayoutInflater;

import com.cyrotec.app.mass.pluginConnector.PluginApp;
import com.cyrotec.app.mass.pluginConnector.YmtRequest;
import com.cyrotec.app.mass.pluginConnector.interfaces.IYmtChatManager;

import org.json.JSONObject;

/**
 * Test data: the example plugin's Application (named in src/test/plugin/AndroidManifest.xml).
 * Like a real plugin it adds its API domain and its API map through the host when it is created.
 */
public class ExampleApp extends PluginApp {

    /**
     * The plugin's one API: GET example/hello on the plugin's own domain.
     */
    public static class HelloRequest extends YmtRequest {
        public String name;

        public HelloRequest(String name) {
            this.name = name;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            addApiConfigDomain(new JSONObject("{\"name\":\"example\",\"key\":\"example\",\"api_ver\":\"v1\","
                    + "\"online\":\"127.0.0.1:28370\",\"test_domain\":\"127.0.0.1:28370\",\"dev_domain\":\"127.0.0.1:28370\"}"));
            loadPluginApi(new JSONObject().put("domain_name", "example").put("api", new JSONObject()
                    .put(HelloRequest.class.getName(), "{\"path\":\"example/hello\",\"postType\":0,\"authenticationType\":0,\"useHttps\":false,"
                            + "\"background\":false,\"update\":false,\"useCache\":false,\"mock\":false}")),
                    getClassLoader());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public LayoutInflater getLayouInflater() {
        return LayoutInflater.from(this);
    }

    /**
     * The example plugin has no chat.
     */
    @Override
    public IYmtChatManager getYmtChatManager() {
        return null;
    }
}
