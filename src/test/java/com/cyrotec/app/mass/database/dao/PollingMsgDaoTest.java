/*
 * Stores pulled messages through IPollingMsgDao and checks lookup by message id, unread counts per
 * topic, marking read by id or by topic, and paging the history. Message ids go in as ints but are
 * queried as strings.
 */
package com.cyrotec.app.mass.database.dao;

import com.cyrotec.app.wuliu.AppTestBase;
import com.cyrotec.app.mass.database.dao.interfaces.IPollingMsgDao;
import com.cyrotec.app.mass.database.entity.PollingMsg;
import com.cyrotec.app.mass.pluginConnector.ImplFactory;

import org.junit.Test;

import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PollingMsgDaoTest extends AppTestBase {

    @Test
    public void pulledMessagesAreStoredFoundCountedByTopicAndMarkedRead() {
        IPollingMsgDao dao = ImplFactory.getImpl(IPollingMsgDao.class);
        // A voice message with id 501, outside the bid topic.
        dao.insertVoiceMsg("有新的语音提醒", 3, 501, new Date());
        dao.insertIntentMsg("新报价", 10, "bid", "报价", 502, "{\"id\":1}", "a1", new Date());
        dao.insertIntentMsg("新订单", 11, "bid", "订单", 503, null, null, new Date());
        assertTrue(dao.hasMessage("502"));
        assertFalse(dao.hasMessage("504"));
        assertEquals("bid", dao.getMessageTopicByMessageId("503"));
        // Both bid messages start out unread.
        assertEquals(2, dao.getUnreadMsgNumByTopic("bid"));

        dao.setHasReadByMsgId("502");
        assertEquals(1, dao.getUnreadMsgNumByTopic("bid"));
        // Marks all remaining bid messages read at once.
        dao.setMsgReadByTopic("bid");
        assertEquals(0, dao.getUnreadMsgNumByTopic("bid"));
        // After the bid topic is fully read, queryUnreadChattingMsg still counts 1.
        assertEquals(1, dao.queryUnreadChattingMsg());
    }

    @Test
    public void pushIdsOnlyDeduplicateAndTheHistoryPagesNewestFirst() {
        IPollingMsgDao dao = ImplFactory.getImpl(IPollingMsgDao.class);
        dao.insertIntentMsg("一", 10, "bid", "t", 601, null, null, new Date(1000000));
        dao.insertIntentMsg("二", 10, "bid", "t", 602, null, null, new Date(2000000));
        // A push id only makes hasMessage true. It adds nothing to countAll or to the unread
        // count.
        dao.insertPushMsg(603);
        assertTrue(dao.hasMessage("603"));
        assertEquals(2, dao.countAll());
        assertEquals(2, dao.getUnreadMsgNumByTopic("bid"));
        // The last message is 602, the one with the later publish date.
        assertEquals(Integer.valueOf(602), dao.getLastMsg().getMessageId());
        // The history runs newest first, so (1, 1) gives the older message, 一, with its date.
        PollingMsg older = dao.queryIntentMyMessageHistoryLimitedWith(1, 1).get(0);
        assertEquals(Arrays.asList("一", new Date(1000000)), Arrays.asList(older.getText(), older.getPublishDate()));
    }
}
