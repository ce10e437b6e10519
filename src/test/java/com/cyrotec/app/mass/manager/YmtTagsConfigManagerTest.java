/*
 * Checks that saving the tags records version 101 in the shared config-version preferences, and
 * that a freshly built manager reads the tags back and looks one up by tag type and id, finding a
 * user-cert tag with id 2 but no medal tag with that id.
 */
package com.cyrotec.app.mass.manager;

import com.cyrotec.app.manager.BaseUpdateConfigDataManager;
import com.cyrotec.app.wuliu.AppTestBase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class YmtTagsConfigManagerTest extends AppTestBase {

    @Test
    public void saveYmtTagsStoresTheTagsAndFindsOneById() throws Exception {
        // Clearing the singleton makes getInstance build a new manager, so it starts from what is
        // stored and not from state an earlier test left behind.
        setStatic(YmtTagsConfigManager.class, "instance", null);
        YmtTagsConfigManager.getInstance().saveYmtTags(101);
        assertEquals(101, BaseUpdateConfigDataManager.getInstance().getConfigDataVersionSP()
                .getLong(BaseUpdateConfigDataManager.YMT_TAGS_VERSION, 0));

        // a new manager reads them back from the preferences
        setStatic(YmtTagsConfigManager.class, "instance", null);
        YmtTagsConfigManager tags = YmtTagsConfigManager.getInstance();
        assertEquals("企业认证", tags.getYmtTagById(YmtTagsConfigManager.YMT_TAG_TYPE_USER_CERT, 2).title);
        assertNull(tags.getYmtTagById(YmtTagsConfigManager.YMT_TAG_TYPE_USER_MEDAL, 2));
    }
}
