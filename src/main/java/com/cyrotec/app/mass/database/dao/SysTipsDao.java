/*
 * Stores and reads chat system tips in the sys_tips table of the message database opened through
 * MessageDBHelper. insertSysTips flattens a batch of ChatCommonTips into one row per tip inside a
 * single transaction, and updateSysTips later fills in msg_id for a dialog's tips that still have
 * 0. querySysTips reads a dialog's tips back, joined with friends, and maps each row through
 * toSysTipsEntity. The column-name constants are shared by the writes and the row mapping so both
 * sides use the same names.
 */
package com.cyrotec.app.mass.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.cyrotec.app.BuildConfig;
import com.cyrotec.app.applicaiton.BaseYMTApp;
import com.cyrotec.app.mass.database.MessageDBHelper;
import com.cyrotec.app.mass.database.dao.interfaces.ISysTipsDao;
import com.cyrotec.app.mass.database.entity.CardViewEntity;
import com.cyrotec.app.mass.database.entity.ChatCommonTips;
import com.cyrotec.app.mass.database.entity.ChatSysTipsEntity;

import java.util.ArrayList;
import java.util.List;

public class SysTipsDao implements ISysTipsDao{

    public static final String sysTipsTableName = "sys_tips";
    public static final String dialogIdColumn = "dialog_id";
    public static final String msgIdColumn = "msg_id";
    public static final String contentColumn = "content";
    public static final String tipTypeColumn = "tip_type";
    public static final String positionColumn = "position";
    public static final String cardColumn = "card";

    private MessageDBHelper messageDbHelper;

    private static SysTipsDao instance;

    private SysTipsDao() {
        messageDbHelper = new MessageDBHelper(BaseYMTApp.getContext());
    }

    /**
     * 为该 dialog_id 下 msg_id 为 0 的 tips 设置 msg_id
     */
    @Override
    public void updateSysTips(int dialogId, long msgId) {
        SQLiteDatabase db = messageDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(msgIdColumn, msgId);

        try {

            // Only rows still at msg_id 0 match, so tips that already have an id keep it;
            // CONFLICT_REPLACE makes a clash on a unique key delete the other row instead of
            // failing. Errors are printed and dropped.
            db.updateWithOnConflict(sysTipsTableName, values, dialogIdColumn
                            + "=? and msg_id =0", new String[]{"" + dialogId},
                    SQLiteDatabase.CONFLICT_REPLACE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 插入系统小提示数据
     */
    @Override
    public synchronized void insertSysTips(List<ChatCommonTips> sysTips) {

        SQLiteDatabase db = messageDbHelper.getReadableDatabase();
        // The whole batch runs in one transaction. A SQLException stops the loop before
        // setTransactionSuccessful, so endTransaction in finally rolls back every row of the
        // batch. Other exceptions also roll back but propagate to the caller.
        db.beginTransaction();
        try {
            for (ChatCommonTips s : sysTips) {
                for (ChatSysTipsEntity item : s.getMsg()) {
                    ContentValues values = new ContentValues();
                    // dialog_id comes from the parent ChatCommonTips; the other columns come from
                    // each tip in its getMsg list.
                    values.put(dialogIdColumn, s.getDialog_id());
                    values.put(msgIdColumn, item.getMessage_id());
                    values.put(contentColumn, item.getContent());
                    values.put(tipTypeColumn, item.getType());
                    values.put(positionColumn, item.getPosition());
                    Gson gson = new Gson();
                    CardViewEntity card = item.getCard();
                    // The card is stored as Gson JSON text, and toSysTipsEntity reads it back as
                    // that same string.
                    values.put(cardColumn, NBSGsonInstrumentation.toJson(gson, card));
                    // replaceOrThrow replaces rows that clash on a unique key and throws
                    // SQLException on failure, which is the exception the catch below handles.
                    NBSSQLiteInstrumentation.replaceOrThrow(db, sysTipsTableName, null, values);
                }
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            if (BuildConfig.DEBUG) {
                e.printStackTrace();
            }
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 根据聊天界面dialog_id，查询所有系统tip
     */
    @Override
    public ArrayList<ChatSysTipsEntity> querySysTips(int dialog_id) {
        SQLiteDatabase db = messageDbHelper.getReadableDatabase();
        ArrayList<ChatSysTipsEntity> tipsList = new ArrayList<ChatSysTipsEntity>();
        // The inner join drops tips whose dialog_id has no matching row in friends.
        String querySysTipsSql = "select * from sys_tips,friends where friends.dialog_id = sys_tips.dialog_id and sys_tips.dialog_id = ?";
        Cursor cursor = NBSSQLiteInstrumentation.rawQuery(db, querySysTipsSql, new String[]{"" + dialog_id});

        if (cursor != null) {
            while (cursor.moveToNext()) {
                tipsList.add(toSysTipsEntity(cursor));
            }
            cursor.close();
        }

        return tipsList;
    }

    /**
     * 将当前游标行转换为系统 tip
     */
    private ChatSysTipsEntity toSysTipsEntity(Cursor cursor) {

        ChatSysTipsEntity entity = new ChatSysTipsEntity();

        // getColumnIndexOrThrow throws IllegalArgumentException for a missing column instead of
        // returning -1.
        entity.setContent(cursor.getString(cursor.getColumnIndexOrThrow(contentColumn)));
        entity.setMessage_id(cursor.getInt(cursor.getColumnIndexOrThrow(msgIdColumn)));
        entity.setPosition(cursor.getString(cursor.getColumnIndexOrThrow(positionColumn)));
        entity.setType(cursor.getString(cursor.getColumnIndexOrThrow(tipTypeColumn)));
        entity.setCard(cursor.getString(cursor.getColumnIndexOrThrow(cardColumn)));

        return entity;

    }

}
