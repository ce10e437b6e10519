/*
 * Stores polled and pushed messages in one SQLite table, with the type column telling chat
 * (voice), message-center (intent) and push rows apart. The methods reach the database through
 * PollingMsgDBHelper, which also turns publish dates to and from text. Counts go through count,
 * and lists go through query and convertCursor2PulledMsg. Message reads leave push rows out with
 * the MESSAGES clause, but hasMessage, deletEarliestOnes, deleteAll, setAllRead and the message-id
 * updates also cover push rows. Row order is insertion order, taken from the autoincrement id.
 */
package com.cyrotec.app.mass.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.cyrotec.app.applicaiton.BaseYMTApp;
import com.cyrotec.app.mass.database.PollingMsgDBHelper;
import com.cyrotec.app.mass.database.dao.interfaces.IPollingMsgDao;
import com.cyrotec.app.mass.database.entity.PollingMsg;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The messages received by polling and push, in pulled_msg (database file of the same name).
 * Chat (voice) messages and message-center (intent) messages are the messages; push rows only
 * record a message id for de-duplication and are left out of every message query.
 */
public class PollingMsgDao implements IPollingMsgDao {
    public static final String TABLE_NAME = "pulled_msg";
    private static final int DB_VERSION = 4;
    private static final String COLUMN_PULLED_MSG_ID = "pulled_msg_id";
    private static final String COLUMN_MESSAGE_ID = "message_id";
    private static final String COLUMN_TYPE = "type";
    private static final String COLUMN_ACTION = "action";
    private static final String COLUMN_TEXT = "text";
    private static final String COLUMN_TOPIC = "topic";
    private static final String COLUMN_TITLE = "title";
    private static final String COLUMN_PAYLOAD = "payload";
    private static final String COLUMN_ARG1 = "arg1";
    private static final String COLUMN_PUBLISH_DATE = "publish_date";
    private static final String COLUMN_IS_READ = "is_read";
    /**
     * message_id is INTEGER, so an id bound as a string matches only when it reads as a number.
     * publish_date holds dbHelper's text form of a Date. is_read starts at 0, because none of the
     * inserts sets it.
     */
    private static final String TABLE_COLUMNS_SQL = COLUMN_PULLED_MSG_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_MESSAGE_ID + " INTEGER, "
            + COLUMN_TYPE + " INTEGER, "
            + COLUMN_ACTION + " INTEGER, "
            + COLUMN_TEXT + " TEXT, "
            + COLUMN_TOPIC + " TEXT, "
            + COLUMN_TITLE + " TEXT, "
            + COLUMN_PAYLOAD + " TEXT, "
            + COLUMN_ARG1 + " TEXT, "
            + COLUMN_PUBLISH_DATE + " TEXT, "
            + COLUMN_IS_READ + " INTEGER DEFAULT 0";
    /**
     * Selects the voice and intent rows (the second argument is always TYPE_PUSH).
     */
    private static final String MESSAGES = COLUMN_TYPE + " <> ?";
    /**
     * The type constants are kept as strings because selection arguments are bound as text. SQLite
     * applies the INTEGER affinity of the type column to them, so "type = ?" still matches
     * numerically.
     */
    private static final String PUSH_TYPE = String.valueOf(PollingMsg.TYPE_PUSH);
    private static final String VOICE_TYPE = String.valueOf(PollingMsg.TYPE_VOICE);
    private static final String INTENT_TYPE = String.valueOf(PollingMsg.TYPE_INTENT);

    private PollingMsgDBHelper dbHelper;

    private PollingMsgDao() {
        dbHelper = new PollingMsgDBHelper(BaseYMTApp.getContext(), TABLE_NAME, DB_VERSION, TABLE_COLUMNS_SQL);
    }

    @Override
    public void deletEarliestOnes(int num) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Deletes the num rows with the smallest pulled_msg_id, push rows included; AUTOINCREMENT
        // never reuses ids, so these are the earliest inserted. With ids 1 to 10 and num 3, rows
        // 1, 2 and 3 go. A num of 0 deletes nothing. SQLite reads a negative LIMIT as no limit, so
        // a negative num deletes every row.
        NBSSQLiteInstrumentation.delete(db, TABLE_NAME, COLUMN_PULLED_MSG_ID + " IN (SELECT " + COLUMN_PULLED_MSG_ID
                + " FROM " + TABLE_NAME + " ORDER BY " + COLUMN_PULLED_MSG_ID + " LIMIT ?)", new String[]{String.valueOf(num)});
    }

    @Override
    public boolean hasMessage(String messageId) {
        // Counts rows of every type, so an id recorded only by insertPushMsg still counts as seen.
        // This is the de-duplication check.
        return count(COLUMN_MESSAGE_ID + " = ?", new String[]{messageId}) > 0;
    }

    @Override
    public long insertIntentMsg(String text, int action, String topic, String title, Integer messageId, String payload, String arg1, Date date) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_TYPE, PollingMsg.TYPE_INTENT);
        values.put(COLUMN_TEXT, text);
        values.put(COLUMN_ACTION, action);
        values.put(COLUMN_TOPIC, topic);
        values.put(COLUMN_TITLE, title);
        // A null messageId stores NULL, which hasMessage and the updates by message id can never
        // match.
        values.put(COLUMN_MESSAGE_ID, messageId);
        values.put(COLUMN_PAYLOAD, payload);
        values.put(COLUMN_ARG1, arg1);
        // A null date stores NULL rather than formatted text.
        values.put(COLUMN_PUBLISH_DATE, date == null ? null : dbHelper.format(date));
        // The result is the new row's pulled_msg_id, because an INTEGER PRIMARY KEY column is
        // SQLite's rowid.
        return NBSSQLiteInstrumentation.insert(dbHelper.getWritableDatabase(), TABLE_NAME, null, values);
    }

    @Override
    public void setAllRead() {
        ContentValues values = new ContentValues();
        values.put(COLUMN_IS_READ, 1);
        // There is no where clause, so every row, push rows included, is marked read.
        NBSSQLiteInstrumentation.update(dbHelper.getWritableDatabase(), TABLE_NAME, values, null, null);
    }

    @Override
    public long insertVoiceMsg(String text, int action, Integer messageId, Date date) {
        ContentValues values = new ContentValues();
        // Voice rows get no topic, title, payload or arg1, so topic queries skip them unless
        // updateTopicByMsgId later gives them a topic.
        values.put(COLUMN_TYPE, PollingMsg.TYPE_VOICE);
        values.put(COLUMN_TEXT, text);
        values.put(COLUMN_ACTION, action);
        values.put(COLUMN_MESSAGE_ID, messageId);
        values.put(COLUMN_PUBLISH_DATE, date == null ? null : dbHelper.format(date));
        return NBSSQLiteInstrumentation.insert(dbHelper.getWritableDatabase(), TABLE_NAME, null, values);
    }

    @Override
    public long insertPushMsg(Integer messageId) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_TYPE, PollingMsg.TYPE_PUSH);
        values.put(COLUMN_MESSAGE_ID, messageId);
        // Push rows carry only the id and the current time. is_read stays 0, but MESSAGES or a
        // type filter keeps them out of every unread count and list.
        values.put(COLUMN_PUBLISH_DATE, dbHelper.format(new Date()));
        return NBSSQLiteInstrumentation.insert(dbHelper.getWritableDatabase(), TABLE_NAME, null, values);
    }

    @Override
    public PollingMsg convertCursor2PulledMsg(Cursor cursor) {
        // The cursor must sit on a row that holds every table column, as SELECT * gives it;
        // getColumnIndexOrThrow throws IllegalArgumentException for a missing column.
        PollingMsg msg = new PollingMsg();
        msg.setPulledMsgId(getInteger(cursor, COLUMN_PULLED_MSG_ID));
        msg.setMessageId(getInteger(cursor, COLUMN_MESSAGE_ID));
        msg.setType(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_TYPE)));
        msg.setAction(getInteger(cursor, COLUMN_ACTION));
        msg.setText(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TEXT)));
        msg.setTopic(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TOPIC)));
        msg.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TITLE)));
        msg.setPayload(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_PAYLOAD)));
        msg.setArg1(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_ARG1)));
        msg.setPublishDate(dbHelper.parse(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_PUBLISH_DATE))));
        // Any non-zero is_read counts as read; the updates here only ever write 1.
        msg.setRead(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_IS_READ)) != 0);
        return msg;
    }

    @Override
    public void setHasReadByMsgId(String messageId) {
        // Marks every row with this id, including the push row that recorded it.
        setRead(COLUMN_MESSAGE_ID + " = ?", new String[]{messageId});
    }

    @Override
    public void setHasReadByPrimaryId(Integer id) {
        // A null id becomes the text "null", which matches no INTEGER key, so nothing is marked.
        setRead(COLUMN_PULLED_MSG_ID + " = ?", new String[]{String.valueOf(id)});
    }

    @Override
    public int getUnreadMsgNumByTopic(String topic) {
        // Arguments bind in placeholder order: PUSH_TYPE for MESSAGES, then the topic. Rows whose
        // topic is NULL never match "= ?".
        return count(MESSAGES + " AND " + COLUMN_IS_READ + " = 0 AND " + COLUMN_TOPIC + " = ?", new String[]{PUSH_TYPE, topic});
    }

    @Override
    public void setMsgReadByTopic(String topic) {
        // Unlike the count above, this is not limited by MESSAGES, so a push row that
        // updateTopicByMsgId gave this topic is marked too.
        setRead(COLUMN_TOPIC + " = ?", new String[]{topic});
    }

    @Override
    public int queryNumMsgCenterNotRead() {
        return count(COLUMN_TYPE + " = ? AND " + COLUMN_IS_READ + " = 0", new String[]{INTENT_TYPE});
    }

    /**
     * The message-center messages, newest first: pageSize of them after skipping start.
     */
    @Override
    public List<PollingMsg> queryIntentMyMessageHistoryLimitedWith(int start, int pageSize) {
        // Arguments follow placeholder order: type, then LIMIT pageSize, then OFFSET start. For
        // example, start 20 with pageSize 10 gives the 21st to 30th newest intent messages.
        return query(COLUMN_TYPE + " = ?", " LIMIT ? OFFSET ?", INTENT_TYPE, String.valueOf(pageSize), String.valueOf(start));
    }

    @Override
    public List<PollingMsg> findMsgNotRead() {
        // An empty limit clause returns every unread voice and intent row, newest first.
        return query(MESSAGES + " AND " + COLUMN_IS_READ + " = 0", "", PUSH_TYPE);
    }

    @Override
    public int queryUnreadChattingMsg() {
        return count(COLUMN_TYPE + " = ? AND " + COLUMN_IS_READ + " = 0", new String[]{VOICE_TYPE});
    }

    @Override
    public int countAll() {
        // Push rows are not counted here, although deletEarliestOnes deletes them along with the
        // rest.
        return count(MESSAGES, new String[]{PUSH_TYPE});
    }

    /**
     * The newest message, or null when there is none.
     */
    @Override
    public PollingMsg getLastMsg() {
        // Newest means the highest pulled_msg_id, which is the last row inserted, not the latest
        // publish_date.
        List<PollingMsg> msgs = query(MESSAGES, " LIMIT 1", PUSH_TYPE);
        return msgs.isEmpty() ? null : msgs.get(0);
    }

    @Override
    public void deleteAll() {
        // This also removes push rows, so hasMessage forgets every id it has seen before.
        NBSSQLiteInstrumentation.delete(dbHelper.getWritableDatabase(), TABLE_NAME, null, null);
    }

    @Override
    public void updateTopicByMsgId(String messageId, String topic) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_TOPIC, topic);
        // Changes every row with this id, push rows included.
        NBSSQLiteInstrumentation.update(dbHelper.getWritableDatabase(), TABLE_NAME, values, COLUMN_MESSAGE_ID + " = ?", new String[]{messageId});
    }

    /**
     * The topic of the message with this id, or null when there is no such message.
     */
    @Override
    public String getMessageTopicByMessageId(String msdId) {
        String topic = null;
        // There is no ORDER BY, so when several rows share the id the topic comes from whichever
        // row SQLite returns first. A row whose topic is NULL also yields null.
        Cursor cursor = NBSSQLiteInstrumentation.query(dbHelper.getReadableDatabase(), TABLE_NAME, new String[]{COLUMN_TOPIC},
                COLUMN_MESSAGE_ID + " = ?", new String[]{msdId}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                topic = cursor.getString(0);
            }
            cursor.close();
        }
        return topic;
    }

    private void setRead(String where, String[] args) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_IS_READ, 1);
        NBSSQLiteInstrumentation.update(dbHelper.getWritableDatabase(), TABLE_NAME, values, where, args);
    }

    private int count(String where, String[] args) {
        int count = 0;
        Cursor cursor = NBSSQLiteInstrumentation.rawQuery(dbHelper.getReadableDatabase(),
                "SELECT COUNT(*) FROM " + TABLE_NAME + " WHERE " + where, args);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }
        return count;
    }

    /**
     * Rows matching where, newest first, then cut by the limit clause ("" for all rows); args
     * fill the placeholders of both.
     */
    private List<PollingMsg> query(String where, String limit, String... args) {
        List<PollingMsg> msgs = new ArrayList<PollingMsg>();
        // Where and limit are joined around the ORDER BY, so the limit cuts the list after it is
        // sorted newest first.
        Cursor cursor = NBSSQLiteInstrumentation.rawQuery(dbHelper.getReadableDatabase(), "SELECT * FROM " + TABLE_NAME
                + " WHERE " + where + " ORDER BY " + COLUMN_PULLED_MSG_ID + " DESC" + limit, args);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                msgs.add(convertCursor2PulledMsg(cursor));
            }
            cursor.close();
        }
        return msgs;
    }

    private static Integer getInteger(Cursor cursor, String column) {
        // Reads NULL as null instead of 0, so a missing message id or action stays distinct from a
        // stored 0.
        int index = cursor.getColumnIndexOrThrow(column);
        return cursor.isNull(index) ? null : cursor.getInt(index);
    }
}
