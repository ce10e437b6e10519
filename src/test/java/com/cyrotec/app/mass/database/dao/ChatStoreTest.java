/*
 * Exercises the chat storage DAOs together. It covers dialogs created per peer, messages read back
 * by dialog, the conversation list derived from them, system tips with an attached card, and
 * clearing on logout. Each test first creates dialogs with IFriendDao, because messages point at a
 * dialog through their native_id. message() builds a YmtMessage with only the dialog, id, content
 * and action time set.
 */
package com.cyrotec.app.mass.database.dao;

import com.cyrotec.app.wuliu.AppTestBase;
import com.cyrotec.app.mass.database.dao.interfaces.IConversionOp;
import com.cyrotec.app.mass.database.dao.interfaces.IFriendDao;
import com.cyrotec.app.mass.database.dao.interfaces.IMessageOp;
import com.cyrotec.app.mass.database.dao.interfaces.ISysTipsDao;
import com.cyrotec.app.mass.database.entity.ChatCommonTips;
import com.cyrotec.app.mass.database.entity.ChatSysTipsEntity;
import com.cyrotec.app.mass.database.entity.YmtConversation;
import com.cyrotec.app.mass.database.entity.YmtMessage;
import com.cyrotec.app.mass.pluginConnector.ImplFactory;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

public class ChatStoreTest extends AppTestBase {

    @Test
    public void aDialogKeepsItsMessagesConversationAndTips() {
        // createDialog returns the dialog id for peer 5001 with second argument 1, and the
        // messages below use it as native_id.
        int dialog = ImplFactory.getImpl(IFriendDao.class).createDialog(5001, 1);
        IMessageOp messages = ImplFactory.getImpl(IMessageOp.class);
        // The messages are inserted newest first, but the read below returns them oldest first by
        // action time.
        messages.insertMessages(Arrays.asList(message(dialog, 2, "在吗", 2000), message(dialog, 1, "你好", 1000)));
        assertEquals(Arrays.asList("你好", "在吗"), contents(messages.queryMessages(dialog)));

        ArrayList<YmtConversation> conversations = ImplFactory.getImpl(IConversionOp.class).queryConversions();
        assertEquals(1, conversations.size());
        // There is one conversation for the dialog, and its summary is the latest message's
        // content, 在吗.
        assertEquals(Arrays.asList(dialog, 5001, "在吗"), Arrays.asList(conversations.get(0).getNative_id(),
                conversations.get(0).getPeer_uid(), conversations.get(0).getSummary()));

        ChatSysTipsEntity tip = new ChatSysTipsEntity();
        tip.setMessage_id(2);
        tip.setContent("对方已查看报价");
        tip.setPosition("bottom");
        tip.setType("card");
        // The card is stored as a JSON string and read back as an object with title and url.
        tip.setCard("{\"title\":\"报价单\",\"url\":\"ymtpage://bid\"}");
        ChatCommonTips tips = new ChatCommonTips();
        tips.setDialog_id(dialog);
        tips.setMsg(new ArrayList<>(Collections.singletonList(tip)));
        ISysTipsDao sysTips = ImplFactory.getImpl(ISysTipsDao.class);
        sysTips.insertSysTips(Collections.singletonList(tips));
        ChatSysTipsEntity stored = sysTips.querySysTips(dialog).get(0);
        assertEquals(Arrays.asList("对方已查看报价", "报价单", "ymtpage://bid"),
                Arrays.asList(stored.getContent(), stored.getCard().title, stored.getCard().url));
    }

    @Test
    public void dialogsArePerPeerAndMessagesPageNewestFirstWithoutDeletedOnes() {
        IFriendDao friends = ImplFactory.getImpl(IFriendDao.class);
        int dialog = friends.createDialog(5001, 1);
        // The same peer with the same second argument returns the existing dialog. Changing the
        // second argument creates a new one.
        assertEquals(dialog, friends.createDialog(5001, 1));
        assertNotEquals(dialog, friends.createDialog(5001, 2));

        IMessageOp messages = ImplFactory.getImpl(IMessageOp.class);
        YmtMessage deleted = message(dialog, 3, "撤回", 3000);
        messages.insertMessages(Arrays.asList(message(dialog, 1, "一", 1000), message(dialog, 2, "二", 2000), deleted));
        // Status 2 removes the message from the paged reads below.
        messages.setStatus(deleted, 2);
        // Paged reads run newest first. The arguments (0, 1) give 二, because 撤回 at 3000 is
        // excluded, and (1, 1) gives the next older one, 一.
        assertEquals(Arrays.asList("二"), contents(messages.queryMessages(dialog, 0, 1)));
        assertEquals(Arrays.asList("一"), contents(messages.queryMessages(dialog, 1, 1)));
        // The unpaged read still starts with the oldest message, 一, which reports status 3.
        assertEquals(3, messages.queryMessages(dialog).get(0).getStatus());

        // onLogout clears the stored dialogs, so the friend lookup returns null.
        ImplFactory.getImpl(IConversionOp.class).onLogout();
        assertNull(friends.queryFriend(dialog));
    }

    @Test
    public void aStatusChangeStaysInItsDialog() {
        IFriendDao friends = ImplFactory.getImpl(IFriendDao.class);
        int dialog = friends.createDialog(5001, 1);
        int other = friends.createDialog(5002, 1);
        IMessageOp messages = ImplFactory.getImpl(IMessageOp.class);
        YmtMessage recalled = message(dialog, 1, "撤回", 1000);
        messages.insertMessages(Arrays.asList(recalled, message(other, 2, "你好", 1000)));
        // Changing the status of a message in one dialog must leave the other dialog's message
        // listed.
        messages.setStatus(recalled, 2);
        assertEquals(Arrays.asList("你好"), contents(messages.queryMessages(other)));
    }

    /**
     * Only the fields the DAO reads in these tests are filled in. Time is the action time used for
     * ordering.
     */
    private static YmtMessage message(int dialog, int id, String content, long time) {
        YmtMessage message = new YmtMessage();
        message.setNative_id(dialog);
        message.setId(id);
        message.setContent(content);
        message.setAction_time(time);
        return message;
    }

    private static List<String> contents(List<YmtMessage> list) {
        return list.stream().map(YmtMessage::getContent).collect(Collectors.toList());
    }
}
