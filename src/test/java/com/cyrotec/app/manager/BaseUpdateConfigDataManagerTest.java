package com.cyrotec.app.manager;

import com.cyrotec.app.wuliu.AppTestBase;

import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;

public class BaseUpdateConfigDataManagerTest extends AppTestBase {

    @Test
    public void checkConfigUpdateHandsTheStartupResultToWatchers() throws Exception {
        // the singleton is made once per JVM; this app gets its own
        Constructor<BaseUpdateConfigDataManager> constructor = BaseUpdateConfigDataManager.class.getDeclaredConstructor();
        setStatic(BaseUpdateConfigDataManager.class, "instance", constructor.newInstance());
        List<String> updates = new CopyOnWriteArrayList<>();
        BaseUpdateConfigDataManager.getInstance().addOnUpdateDataWatcher(updates::add);

        BaseUpdateConfigDataManager.getInstance().checkConfigUpdate(true);
        waitFor(() -> !updates.isEmpty());
        JSONObject result = new JSONObject(updates.get(0));
        assertEquals(1461147279, result.getLong("category_version"));
        assertEquals(101, result.getLong("ymt_tags_config_version"));
    }
}
