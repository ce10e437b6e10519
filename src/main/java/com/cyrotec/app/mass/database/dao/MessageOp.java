/*
 * Persists chat messages in the message table of MessageDBHelper's database and reads them back
 * joined with the friends table on dialog_id. The batch inserts write every row inside one
 * transaction with SQLite replace semantics. Afterwards insertMessages hands the stored message
 * with the latest action time to the IConversionOp implementation from ImplFactory, while
 * insertMessagesOnly stops after storing. Both queries that return YmtMessage objects skip rows
 * with status 2 and build objects through toMessage. Status and action-time updates find rows by
 * action_time plus dialog_id, not by msg_id.
 */
package com.cyrotec.app.mass.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.cyrotec.app.BuildConfig;
import com.cyrotec.app.applicaiton.BaseYMTApp;
import com.cyrotec.app.mass.database.MessageDBHelper;
import com.cyrotec.app.mass.database.dao.interfaces.IConversionOp;
import com.cyrotec.app.mass.database.dao.interfaces.IMessageOp;
import com.cyrotec.app.mass.database.entity.YmtMessage;
import com.cyrotec.app.mass.pluginConnector.ImplFactory;

import java.util.ArrayList;
import java.util.List;

/**
 *
 *     Stores and queries chat messages in the message table
 *
 * **/
public class MessageOp implements BaseColumns , IMessageOp {
    /**
     * Private, so code outside this class cannot create instances with new.
     */
    private MessageOp() {
    }
    /**
     * Created once per instance with the application context; every method asks it for the
     * database at the start of each call.
     */
    private MessageDBHelper dbHelper = new MessageDBHelper(BaseYMTApp.getContext());
    @Override
    public void insertMessages(List<YmtMessage> messageList) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        YmtMessage lastSeenMsg = new YmtMessage();
        boolean stored = false;
        // All replaces share one transaction: if any row throws, setTransactionSuccessful is never
        // reached, endTransaction rolls back the whole batch and stored stays false.
        db.beginTransaction();
        try {
            for(YmtMessage message : messageList){
                // lastSeenMsg starts as a new empty message; with an empty list
                // updateConversion below is skipped.
                if(message.getAction_time() > lastSeenMsg.getAction_time()){
                    // The strict greater-than keeps the first of equal times, e.g. times 5, 9, 9
                    // leave the first message with 9 as lastSeenMsg.
                    lastSeenMsg = message;
                }
                ContentValues values = new ContentValues();
                // native_id is stored in dialog_id and the boolean is_mine is stored as 1 or 0;
                // toMessage reverses both mappings.
                values.put(msgId, message.getId());
                values.put(dialogId, message.getNative_id());
                values.put(content, message.getContent());
                values.put(msgType, message.getMsg_type());
                values.put(actionTime, message.getAction_time());
                values.put(msgMeta, message.getMeta());
                values.put(isMine, message.isIs_mine() ? 1 : 0);
                values.put(status, message.getStatus());
                // replaceOrThrow throws SQLException on failure, which the catch below turns into
                // a rolled-back batch.
                NBSSQLiteInstrumentation.replaceOrThrow(db, messageTable, null, values);
            }
            db.setTransactionSuccessful();
            // Set only after the loop finished without an exception; an empty list commits nothing
            // and leaves stored false.
            stored = !messageList.isEmpty();
        } catch (SQLException e) {
            if(BuildConfig.DEBUG){
                e.printStackTrace();
            }
        } finally {
            db.endTransaction();
        }

        // Runs after endTransaction, and only when a non-empty batch was committed.
        if(stored){
            ImplFactory.getImpl(IConversionOp.class).updateConversion(lastSeenMsg);
        }
    }

    @Override
    public void insertMessagesOnly(List<YmtMessage> messageList) {
        // Same transactional batch replace as insertMessages, but the conversation record is never
        // updated afterwards.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        YmtMessage lastSeenMsg = new YmtMessage();
        db.beginTransaction();
        try {
            for(YmtMessage message : messageList){
                if(message.getAction_time() > lastSeenMsg.getAction_time()){
                    lastSeenMsg = message;
                }
                ContentValues values = new ContentValues();
                values.put(msgId, message.getId());
                values.put(dialogId, message.getNative_id());
                values.put(content, message.getContent());
                values.put(msgType, message.getMsg_type());
                values.put(actionTime, message.getAction_time());
                values.put(msgMeta, message.getMeta());
                values.put(isMine, message.isIs_mine() ? 1 : 0);
                values.put(status, message.getStatus());
                NBSSQLiteInstrumentation.replaceOrThrow(db, messageTable, null, values);
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            if(BuildConfig.DEBUG){
                e.printStackTrace();
            }
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public boolean insertMessage(YmtMessage message) {
        // No transaction here; a failed replace throws before updateConversion, so the
        // conversation is only touched for a stored row.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        boolean result = false;
        try {
            ContentValues values = new ContentValues();
            values.put(msgId, message.getId());
            values.put(dialogId, message.getNative_id());
            values.put(content, message.getContent());
            values.put(msgType, message.getMsg_type());
            values.put(actionTime, message.getAction_time());
            values.put(msgMeta, message.getMeta());
            values.put(isMine, message.isIs_mine() ? 1 : 0);
            values.put(status, message.getStatus());
            NBSSQLiteInstrumentation.replaceOrThrow(db, messageTable, null, values);
            ImplFactory.getImpl(IConversionOp.class).updateConversion(message);
            // If updateConversion itself throws SQLException, the row stays stored but false is
            // returned.
            result = true;
        } catch (SQLException e) {
            if(BuildConfig.DEBUG){
                e.printStackTrace();
            }
        }

        return result;
    }

    @Override
    public ArrayList<YmtMessage> queryMessages(int dID) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ArrayList<YmtMessage> messages = new ArrayList<>();
        // The inner join drops messages whose dialog has no friends row; status 2 rows are
        // excluded and the oldest message comes first. dID is bound as a string argument.
        Cursor c = NBSSQLiteInstrumentation.rawQuery(db, "select * from " + messageTable +
                "," + "friends" +
                " where " + "friends" + ".dialog_id = " + messageTable + ".dialog_id" +
                " and " + messageTable + ".status <> 2" + " and " + messageTable + ".dialog_id = ? order by " + actionTime + " asc", new String[]{dID + ""});

        if (c != null) {
            while (c.moveToNext()) {
                messages.add(toMessage(c));
            }
            c.close();
        }
        return messages;

    }

    @Override
    public ArrayList<Long> queryMessagesId() {

        // Opening the database can throw; then db stays null, no query runs and an empty list is
        // returned.
        SQLiteDatabase db = null;
        try{
            db= dbHelper.getReadableDatabase();
        }catch (Exception e){
           if(BuildConfig.DEBUG){
               e.printStackTrace();
           }
        }

        ArrayList<Long> messagesId = new ArrayList<>();
        Cursor c =null;
        if(db != null){
           c = NBSSQLiteInstrumentation.rawQuery(db, "select +"+msgId +
                " from " +messageTable,null);
        }
        if (c != null) {
            while (c.moveToNext()) {
                // Column 0 is read as a long for every row, with no filtering on status or dialog.
                messagesId.add(c.getLong(0));
            }
            c.close();
        }
        return messagesId;
    }

    @Override
    public ArrayList<YmtMessage> queryMessages(int dID, int offset, int limit) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ArrayList<YmtMessage> messages = new ArrayList<>();
        // Same filter as the unpaged query but newest first, so offset 20 with limit 20 returns
        // the 21st to 40th newest messages, still in descending order.
        Cursor c = NBSSQLiteInstrumentation.rawQuery(db, "select * from " + messageTable +
                "," + "friends" +
                " where " + "friends" + ".dialog_id = " + messageTable + ".dialog_id" +
                " and " + messageTable + ".status <> 2" + " and " + messageTable + ".dialog_id = ? order by " + actionTime + " desc limit ? offset ?", new String[]{dID + "", limit + "", offset + ""});

        if (c != null) {
            while (c.moveToNext()) {
                messages.add(toMessage(c));
            }
            c.close();
        }
        return messages;
    }

    @Override
    public void setStatus(YmtMessage message, int status) {
        // A null message is ignored without touching the database.
        if(message == null){
            return;
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put(MessageOp.status, status);
        // Argument order matches the placeholders: action time first, then dialog id; several
        // messages sharing that time in the dialog all change.
        String[] whereArgs = new String[]{message.getAction_time() + "", message.getNative_id() + ""};
        // Rows are matched by action_time within the message's dialog.
        NBSSQLiteInstrumentation.update(db, messageTable, values, actionTime + " = ?" + " and " + dialogId + " = ?", whereArgs);
    }

    /**
     * Expects a cursor from the joined queries above; getColumnIndexOrThrow throws
     * IllegalArgumentException when a named column is absent.
     */
    private YmtMessage toMessage(Cursor cursor){
        YmtMessage message = new YmtMessage();
        message.setId(cursor.getInt(cursor.getColumnIndexOrThrow(msgId)));
        message.setNative_id(cursor.getInt(cursor.getColumnIndexOrThrow(dialogId)));
        message.setPeer_uid(cursor.getInt(cursor.getColumnIndexOrThrow(customerId)));
        message.setPeer_type(cursor.getInt(cursor.getColumnIndexOrThrow(customerIdType)));
        message.setContent(cursor.getString(cursor.getColumnIndexOrThrow(content)));
        message.setMsg_type(cursor.getInt(cursor.getColumnIndexOrThrow(msgType)));
        message.setAction_time(cursor.getLong(cursor.getColumnIndexOrThrow(actionTime)));
        message.setMeta(cursor.getString(cursor.getColumnIndexOrThrow(msgMeta)));
        message.setIs_mine(cursor.getInt(cursor.getColumnIndexOrThrow(isMine)) == 0 ? false : true);
        // Statuses collapse to two values: a stored 1 stays 1 and anything else, e.g. 0, reads
        // back as 3.
        if(cursor.getInt(cursor.getColumnIndexOrThrow(status)) == 1){
            message.setStatus(1);
        }else{
            message.setStatus(3);
        }
        return message;
    }

    /**
     * Column names shared by the SQL text, ContentValues keys and toMessage; customer_id and
     * customer_id_type are never written by this class's inserts, only read back from query
     * results.
     */
    public static final String messageTable = "message";
    public static final String msgId = "msg_id";
    public static final String dialogId = "dialog_id";
    public static final String customerId = "customer_id";
    public static final String customerIdType = "customer_id_type";
    public static final String content = "content";
    public static final String msgType = "msg_type";
    public static final String actionTime = "action_time";
    public static final String msgMeta = "msg_meta";
    public static final String isMine = "is_mine";
    public static final String status = "status";

    @Override
    public void onLogout() {
        // No where clause, so every message row is deleted.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        NBSSQLiteInstrumentation.delete(db, messageTable, null, null);
    }

    @Override
    public void updateActionTime(YmtMessage message, long actionTime) {
        if(message == null){
            return;
        }
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            ContentValues values = new ContentValues();
            values.put(MessageOp.actionTime, actionTime);
            // The third argument restricts the update to rows with is_mine = 1; exceptions here
            // are printed in every build.
            String[] whereArgs = new String[]{message.getAction_time() + "",message.getNative_id() + "","1"};
            NBSSQLiteInstrumentation.update(db, messageTable, values, MessageOp.actionTime + " = ?"+" and "+dialogId + " = ?"+" and "+isMine+ " = ?", whereArgs);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void delMessages(int dID) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Removes every row of the dialog, status 2 rows included.
        NBSSQLiteInstrumentation.delete(db, messageTable, dialogId + " = ?", new String[]{dID + ""});
    }
}
