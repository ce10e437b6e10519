/*
 * Checks that app start contacts the startup and update-check endpoints, passes the startup config
 * to a watcher added through the app, and records that the first start happened.
 */
package com.cyrotec.app.manager;

import com.cyrotec.app.applicaiton.BaseAppPreferences;
import com.cyrotec.app.wuliu.AppTestBase;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class BaseUpdateConfigDataManagerTest extends AppTestBase {

    @Test
    public void theStartsChecksReachTheServerAndTheConfigAWatcherAddedThroughTheHost() throws Exception {
        // A thread-safe list is used because the watcher may be called on another thread while
        // waitFor reads the list.
        List<String> updates = new CopyOnWriteArrayList<>();
        app.addOnUpdateDataWatcher(updates::add);

        waitFor(() -> !updates.isEmpty() && server.last("/update/check") != null);
        assertEquals(1, server.received("/update_data/startup").size());
        // The first update delivered is a JSON string holding the config version fields.
        JSONObject result = new JSONObject(updates.get(0));
        assertEquals(1461147279, result.getLong("category_version"));
        assertEquals(101, result.getLong("ymt_tags_config_version"));
        // this open is recorded: a later start may poll for messages
        assertFalse(BaseAppPreferences.getIsFirstStart());
    }
}
