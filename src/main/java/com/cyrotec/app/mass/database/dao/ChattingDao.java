/*
 * Stores and reads voice-search chat records in the voice_search_chat_history SQLite table through
 * a ChattingDBHelper built in the constructor from the table name, version, column definitions and
 * foreign-key clause. insert writes one Chatting row. The count, full-list, newest-row and paged
 * queries read rows back, and every row-returning query converts each row with
 * buildChattingFromCursor. The record time is written through dbHelper.format and read back
 * through dbHelper.parse, and every listing sorts on that stored value. The upload-status update
 * finds rows by voice_record_info, not by record id.
 */
package com.cyrotec.app.mass.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.cyrotec.app.applicaiton.BaseYMTApp;
import com.cyrotec.app.mass.database.ChattingDBHelper;
import com.cyrotec.app.mass.database.dao.interfaces.IChattingDao;
import com.cyrotec.app.mass.database.entity.Chatting;

import java.util.ArrayList;
import java.util.List;

public class ChattingDao implements IChattingDao {
    public static final String TABLE_NAME = "voice_search_chat_history";
    private static final int DB_VERSION = 2;
    /**
     * The record id is AUTOINCREMENT, so insert leaves it out and SQLite assigns it.
     * is_audio_file_upload_failed falls back to 0 only when an insert omits that column.
     */
    private static final String TABLE_COLUMNS_SQL = "voice_search_chat_record_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, pulled_msg_id INTEGER, text VARCHAR, voice_record_duration VARCHAR, record_time DATETIME DEFAULT CURRENT_TIMESTAMP, is_audio_file_upload_failed INTEGER DEFAULT 0, voice_record_info VARCHAR";
    /**
     * DEFERRABLE INITIALLY DEFERRED makes SQLite check the pulled_msg reference when the
     * transaction commits, not after each statement.
     */
    private static final String FOREIGN_KEY_SQL = "FOREIGN KEY(pulled_msg_id) REFERENCES pulled_msg(pulled_msg_id) DEFERRABLE INITIALLY DEFERRED";
    private static final String COLUMN_RECORD_ID = "voice_search_chat_record_id";
    private static final String COLUMN_TYPE = "type";
    private static final String COLUMN_PULLED_MSG_ID = "pulled_msg_id";
    private static final String COLUMN_TEXT = "text";
    private static final String COLUMN_VOICE_RECORD_DURATION = "voice_record_duration";
    private static final String COLUMN_RECORD_TIME = "record_time";
    private static final String COLUMN_IS_AUDIO_FILE_UPLOAD_FAILED = "is_audio_file_upload_failed";
    private static final String COLUMN_VOICE_RECORD_INFO = "voice_record_info";

    /**
     * Every method opens its database through this one helper, and its format and parse calls
     * convert record times in both directions.
     */
    private ChattingDBHelper dbHelper;

    /**
     * The table definition is passed as separate pieces, so the helper receives the same column
     * SQL and foreign-key clause that the queries below depend on.
     */
    private ChattingDao() {
        dbHelper = new ChattingDBHelper(
                BaseYMTApp.getContext(), TABLE_NAME,
                DB_VERSION, TABLE_COLUMNS_SQL, FOREIGN_KEY_SQL);
    }

    /**
     * insert chatting msg in voice search
     * create table voice_search_chat_history (
             voice_search_chat_record_id INTEGER PRIMARY KEY AUTOINCREMENT,
             type INTEGER,
             pulled_msg_id INTEGER,
             text VARCHAR,
             voice_record_duration VARCHAR,
             record_time DATETIME DEFAULT CURRENT_TIMESTAMP,
             is_audio_file_upload_failed INTEGER DEFAULT 0,
             voice_record_info VARCHAR,

             FOREIGN KEY(pulled_msg_id) REFERENCES pulled_msg(pulled_msg_id) DEFERRABLE INITIALLY DEFERRED
        );
     * @param chatting
     */
    @Override
    public void insert(Chatting chatting) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The seven placeholders bind in the same order as the column list. Because record_time is
        // listed explicitly, its CURRENT_TIMESTAMP default is not applied, and the stored value is
        // exactly what dbHelper.format returns.
        db.execSQL("INSERT INTO " +
                TABLE_NAME +
                " (" +
                COLUMN_TYPE + ", " +
                COLUMN_PULLED_MSG_ID + ", " +
                COLUMN_TEXT + ", " +
                COLUMN_VOICE_RECORD_DURATION + ", " +
                COLUMN_RECORD_TIME + ", " +
                COLUMN_IS_AUDIO_FILE_UPLOAD_FAILED + ", " +
                COLUMN_VOICE_RECORD_INFO + ") " +
                "values(?,?,?,?,?,?,?)",
                new Object[]
                        {
                                chatting.getType(),
                                chatting.getPulledMsgId(),
                                chatting.getText(),
                                chatting.getVoiceRecordDuration(),
                                dbHelper.format(chatting.getRecordTime()),
                                chatting.getIsAudioFileUploadFailed(),
                                chatting.getVoiceSearchInfo()
                        });
    }

    /**
     * select count(*) from voice_search_chat_history;
     * result: number of all chatting msg
     * @return
     */
    @Override
    public Integer getNumberOfAllChattingHistory(){
        Integer countNumber = 0;
        Cursor cursor;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // When db is a SQLiteDatabase, the query runs through the NBSSQLiteInstrumentation
        // wrapper; otherwise it calls rawQuery directly. The other query methods use the same
        // split.
        if (!(db instanceof SQLiteDatabase)){
            cursor = db.rawQuery("select count(*) from " + TABLE_NAME,null);
        } else {
            cursor =  NBSSQLiteInstrumentation.rawQuery(
                    (SQLiteDatabase) db, "select count(*) from " + TABLE_NAME,null);
        }
        if (cursor != null){
            // count(*) yields one row even for an empty table, so for an empty table countNumber
            // is read as 0 from that row rather than left at its initial 0.
            if (cursor.getCount()>0){
                cursor.moveToFirst();
                countNumber = cursor.getInt(0);
            }
        }
        cursor.close();

        return countNumber;
    }

    @Override
    public List<Chatting> queryAllVoiceSearchChatHistory() {
        List<Chatting> chattingList = new ArrayList<>();
        Cursor cursor;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (!(db instanceof SQLiteDatabase)){
            // Rows sort by the stored record_time values, so chronological order depends on
            // dbHelper.format producing values that sort in time order.
            cursor = db.rawQuery("select * from " + TABLE_NAME + " order by " + COLUMN_RECORD_TIME + " asc", null);
        } else {
            cursor = NBSSQLiteInstrumentation.rawQuery(
                    (SQLiteDatabase) db, "select * from "
                            + TABLE_NAME + " order by " + COLUMN_RECORD_TIME + " asc", null);
        }
        // A new cursor starts before the first row, so this loop visits each row once, and an
        // empty table yields an empty list.
        while (cursor.moveToNext()){
            chattingList.add(buildChattingFromCursor(cursor));
        }
        cursor.close();
        return chattingList;
    }

    @Override
    public Chatting getLastMsg() {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (!(db instanceof SQLiteDatabase)){
                cursor = db.query(TABLE_NAME,
                        null, null, null, null, null, COLUMN_RECORD_TIME + " desc" );
            } else {
                cursor = NBSSQLiteInstrumentation.query(
                        (SQLiteDatabase) db, TABLE_NAME,
                        null, null, null, null, null, COLUMN_RECORD_TIME + " desc");
            }
            // With descending record_time order, the first row is the newest record. An empty
            // table skips this and reaches the final return null.
            if (cursor.moveToFirst()){
                return buildChattingFromCursor(cursor);
            }
        } catch (Exception e) {
            // Any failure while opening or querying is reported as null, the same result as an
            // empty table, and the finally block still closes the cursor.
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    @Override
    public List<Chatting> queryVoiceSearchChatHistoryLimitedWith(int queryLimit, int offset) {
        List<Chatting> chattingList = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // The limit and offset are appended as integers and the order is ascending by default. For
        // example, limit 20 with offset 40 returns the 41st to 60th oldest records. In SQLite a
        // negative limit means no upper bound.
        String sql = "select * from " + TABLE_NAME +
                " order by " + COLUMN_RECORD_TIME +
                " limit " + queryLimit +
                " offset " + offset;
        Cursor cursor = null;
        if (!(db instanceof SQLiteDatabase)){
            cursor = db.rawQuery(sql, null);
        } else {
            cursor = NBSSQLiteInstrumentation.rawQuery(
                    (SQLiteDatabase) db, sql,null);
        }
        while (cursor.moveToNext()){
            chattingList.add(buildChattingFromCursor(cursor));
        }
        cursor.close();
        return chattingList;
    }

    /**
     * update whether a audio file uploads successfully
     * 0 means audio upload successfully
     * 1 means audio upload failed
     * @param timestamp
     * @param isUploadSucceed
     */
    @Override
    public void setIsAudioFileUploadStatusByTimeStamp(String timestamp, int isUploadSucceed) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // escape single quotes so the value cannot break out of the SQL literal
        String escapedTimestamp = String.valueOf(timestamp).replace("'", "''");
        // The int is written as given into is_audio_file_upload_failed, where the doc comment
        // above gives 1 as failed. Every row whose voice_record_info equals the string is updated,
        // and if none match, nothing changes.
        String updateSql = "update voice_search_chat_history set is_audio_file_upload_failed = " + isUploadSucceed +
                " where voice_record_info = '" + escapedTimestamp + "'";
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(updateSql);
        } else {
            NBSSQLiteInstrumentation.execSQL(
                    (SQLiteDatabase) db, updateSql);
        }
    }

    private Chatting buildChattingFromCursor(Cursor cursor) {
        Chatting chatting = new Chatting();
        // Columns are looked up by name, so the mapping does not depend on the column order that
        // select * returns. Each call repeats the lookup for each row.
        final int RECORD_ID_COLUMN_INDEX = cursor.getColumnIndex(COLUMN_RECORD_ID);
        final int TYPE_COLUMN_INDEX = cursor.getColumnIndex(COLUMN_TYPE);
        final int PULLED_MSG_ID_COLUMN_INDEX = cursor.getColumnIndex(COLUMN_PULLED_MSG_ID);
        final int TEXT_COLUMN_INDEX = cursor.getColumnIndex(COLUMN_TEXT);
        final int VOICE_RECORD_DURATION_COLUMN_INDEX = cursor.getColumnIndex(COLUMN_VOICE_RECORD_DURATION);
        final int RECORD_TIME_COLUMN_INDEX = cursor.getColumnIndex(COLUMN_RECORD_TIME);
        final int IS_AUDIO_FILE_UPLOAD_FAILED_COLUMN_INDEX =  cursor.getColumnIndex(COLUMN_IS_AUDIO_FILE_UPLOAD_FAILED);
        final int VOICE_RECORD_INFO_COLUMN_INDEX = cursor.getColumnIndex(COLUMN_VOICE_RECORD_INFO);

        int recordIdColumnIndex = cursor.getInt(RECORD_ID_COLUMN_INDEX);
        int typeColumnInt = cursor.getInt(TYPE_COLUMN_INDEX);
        int pulledMsgIdColumnIndex = cursor.getInt(PULLED_MSG_ID_COLUMN_INDEX);
        String textColumnString = cursor.getString(TEXT_COLUMN_INDEX);
        String voiceRecordDurationColumnString = cursor.getString(VOICE_RECORD_DURATION_COLUMN_INDEX);
        String recordTimeColumnString = cursor.getString(RECORD_TIME_COLUMN_INDEX);
        int isAudioFileUploadFailedInt = cursor.getInt(IS_AUDIO_FILE_UPLOAD_FAILED_COLUMN_INDEX);
        String voiceRecordInfoColumnString = cursor.getString(VOICE_RECORD_INFO_COLUMN_INDEX);

        chatting.setVoiceSearchChatId(recordIdColumnIndex);
        chatting.setType(typeColumnInt);
        chatting.setPulledMsgId(pulledMsgIdColumnIndex);
        chatting.setText(textColumnString);
        chatting.setVoiceRecordDuration(voiceRecordDurationColumnString);
        // parse must accept whatever format wrote in insert, or the record time of a row read back
        // will not match the one stored.
        chatting.setRecordTime(dbHelper.parse(recordTimeColumnString));
        chatting.setIsAudioFileUploadFailed(isAudioFileUploadFailedInt);
        // voice_record_info is stored through setVoiceVoiceSearchInfo, which mirrors
        // getVoiceSearchInfo, the getter insert reads.
        chatting.setVoiceVoiceSearchInfo(voiceRecordInfoColumnString);

        return chatting;
    }
}
