/*
 * Stores voice search chat records through IChattingDao and checks the total count, paging, the
 * upload-failed flag set by timestamp, and the last-record lookup. Records come from Chatting's
 * factory methods, each with a record date. Some also take a timestamp string that later
 * identifies the record for upload status updates.
 */
package com.cyrotec.app.mass.database.dao;

import com.cyrotec.app.wuliu.AppTestBase;
import com.cyrotec.app.mass.database.dao.interfaces.IChattingDao;
import com.cyrotec.app.mass.database.entity.Chatting;
import com.cyrotec.app.mass.pluginConnector.ImplFactory;

import org.junit.Test;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ChattingDaoTest extends AppTestBase {

    @Test
    public void voiceSearchHistoryIsCountedPagedAndMarkedUploaded() {
        IChattingDao chats = ImplFactory.getImpl(IChattingDao.class);
        chats.insert(Chatting.createVoiceSearchChatUserInput(null, "3", new Date(1000000), "t1"));
        chats.insert(Chatting.createVoiceSearchChatSystemFeedback(null, 7, "找到3条", new Date(2000000)));
        chats.insert(Chatting.createVoiceSearchChatUserInputText(null, "苹果", new Date(3000000), "t3"));
        // Three records of three different kinds all count toward the total.
        assertEquals(Integer.valueOf(3), chats.getNumberOfAllChattingHistory());
        // With arguments 2 and 1, the oldest of the three records is skipped and the next two come
        // back in date order.
        assertEquals(Arrays.asList("找到3条", "苹果"), texts(chats.queryVoiceSearchChatHistoryLimitedWith(2, 1)));

        chats.setIsAudioFileUploadStatusByTimeStamp("t1", 0);
        List<Chatting> all = chats.queryAllVoiceSearchChatHistory();
        // After t1 is marked with 0, the stored flags read 0, 0, 1 in list order.
        assertEquals(Arrays.asList(0, 0, 1), all.stream().map(Chatting::getIsAudioFileUploadFailed).collect(Collectors.toList()));
    }

    @Test
    public void theLastRecordKeepsItsTimeAndAnEmptyHistoryHasNone() {
        IChattingDao chats = ImplFactory.getImpl(IChattingDao.class);
        // An empty table gives null rather than an empty record.
        assertNull(chats.getLastMsg());
        chats.insert(Chatting.createVoiceSearchChatSearchResult(null, 8, "结果", new Date(5000000), "t'5"));
        chats.insert(Chatting.createVoiceSearchChatUserInput(null, "2", new Date(4000000), "t4"));
        // The latest record is chosen by record time, not by insertion order. The 5000000 record
        // was inserted first and still wins over the 4000000 one.
        Chatting last = chats.getLastMsg();
        assertEquals(Arrays.asList("结果", new Date(5000000), 8), Arrays.asList(last.getText(), last.getRecordTime(), last.getPulledMsgId()));

        // The quote in t'5 must not stop the update from finding its record.
        chats.setIsAudioFileUploadStatusByTimeStamp("t'5", 1);
        assertEquals(Integer.valueOf(1), chats.getLastMsg().getIsAudioFileUploadFailed());
    }

    private static List<String> texts(List<Chatting> list) {
        return list.stream().map(Chatting::getText).collect(Collectors.toList());
    }
}
