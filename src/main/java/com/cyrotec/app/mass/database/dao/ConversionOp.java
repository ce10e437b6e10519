/*
 * Stores the chat conversation list in two SQLite tables: per-dialog state (summary, message type,
 * time, unread count) in conversion, and the peer's id, id type, name, icon, remark and
 * description in FriendDao's friends table, both keyed by dialog_id. Writers split each
 * YmtConversation across the two tables with SQLite REPLACE. Readers join the tables back on
 * dialog_id and map each row through readConversion. A dialog therefore appears in queries only
 * while it has a row in both tables. Every database call goes through NBSSQLiteInstrumentation
 * whenever the database object is non-null.
 */
package com.cyrotec.app.mass.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.cyrotec.app.BuildConfig;
import com.cyrotec.app.applicaiton.BaseYMTApp;
import com.cyrotec.app.mass.database.MessageDBHelper;
import com.cyrotec.app.mass.database.dao.interfaces.IConversionOp;
import com.cyrotec.app.mass.database.entity.YmtConversation;
import com.cyrotec.app.mass.database.entity.YmtMessage;

import java.util.ArrayList;

public class ConversionOp implements IConversionOp {

	/**
	 * Peer columns named here belong to FriendDao.friendsTable and are reached through the join.
	 */
	public static final String conversionTable="conversion";
	public static final String dialogIdColumn="dialog_id";
	public static final String customerIdColumn="customer_id";
	public static final String customerIdTypeColumn="customer_id_type";
	public static final String	summaryColumn="summary";
	public static final String	msgTypeColumn="msg_type";
	public static final String	actionTimeColumn="action_time";
	public static final String unreadMsgCntColumn="unread_msg_cnt";

	public static final String peerNameColumn="peer_name";
	public static final String iconUrlColumn="icon_url";

	public static final String remarkColumn = "remark";

	public static final String descriptionColumn = "description";

	private static ConversionOp instance;
	private MessageDBHelper dbHelper;

	private ConversionOp() {
		dbHelper = new MessageDBHelper(BaseYMTApp.getContext());
	}

	/**
	 * Writes the whole batch in one transaction, all conversation rows first and then all friends
	 * rows; a null list is ignored. replaceOrThrow raises on a constraint error, which skips
	 * setTransactionSuccessful so the whole batch is rolled back. replace on the friends table
	 * returns -1 instead of throwing, so a failed friend row does not undo the batch.
	 */
	@Override
	public synchronized void insertConversions(ArrayList<YmtConversation> conversations){
		if (conversations == null) {
			return;
		}
		// Opening the database happens outside the try, so an open failure reaches the caller.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.beginTransaction();
			for (YmtConversation conversation : conversations) {
				ContentValues values = new ContentValues();

				values.put(dialogIdColumn, conversation.getNative_id());
				values.put(summaryColumn, conversation.getSummary());
				values.put(msgTypeColumn, conversation.getMsg_type());
				values.put(actionTimeColumn, conversation.getAction_time());
				values.put(unreadMsgCntColumn, conversation.getNot_read_cnt());
				if (!(db instanceof SQLiteDatabase)) {
					db.replaceOrThrow(conversionTable, null, values);
				} else {
					NBSSQLiteInstrumentation.replaceOrThrow((SQLiteDatabase) db, conversionTable, null, values);
				}
			}
			for (YmtConversation conversation : conversations) {
				ContentValues values = new ContentValues();
				values.put(dialogIdColumn, conversation.getNative_id());
				values.put(customerIdColumn, conversation.getPeer_uid());
				values.put(customerIdTypeColumn, conversation.getPeer_type());
				values.put(peerNameColumn, conversation.getPeer_name());
				values.put(iconUrlColumn, conversation.getPeer_icon_url());
				//把备注和介绍加进去
				values.put(remarkColumn, conversation.getRemark());
				values.put(descriptionColumn, conversation.getDescription());
				if (!(db instanceof SQLiteDatabase)) {
					db.replace(FriendDao.friendsTable, null, values);
				} else {
					NBSSQLiteInstrumentation.replace((SQLiteDatabase) db, FriendDao.friendsTable, null, values);
				}
			}

			db.setTransactionSuccessful();
		} catch (Exception e) {
			if(BuildConfig.DEBUG)
				e.printStackTrace();
		} finally {
			if (db != null) {
				try {
					// Without a prior setTransactionSuccessful, ending the transaction rolls back
					// every row written in it.
					db.endTransaction();
				} catch (Exception e) {
					if(BuildConfig.DEBUG)
						e.printStackTrace();
				}
			}
		}
	}


	/**
	 * Writes one conversation without a transaction, so a row already written to conversion stays
	 * if the friends write throws. A SQLException from the first write skips the second write. A
	 * null conversation raises NullPointerException, which is not caught.
	 */
	@Override
	public void insertConversion(YmtConversation conversation) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		try {
			ContentValues values = new ContentValues();
			values.put(dialogIdColumn, conversation.getNative_id());
			values.put(summaryColumn, conversation.getSummary());
			values.put(msgTypeColumn, conversation.getMsg_type());
			values.put(actionTimeColumn, conversation.getAction_time());
			values.put(unreadMsgCntColumn, conversation.getNot_read_cnt());
			if (!(db instanceof SQLiteDatabase)) {
				db.replaceOrThrow(conversionTable, null, values);
			} else {
				NBSSQLiteInstrumentation.replaceOrThrow((SQLiteDatabase) db, conversionTable, null, values);
			}

			values = new ContentValues();
			values.put(dialogIdColumn, conversation.getNative_id());
			values.put(peerNameColumn, conversation.getPeer_name());
			values.put(customerIdColumn, conversation.getPeer_uid());
			values.put(customerIdTypeColumn, conversation.getPeer_type());
			values.put(iconUrlColumn, conversation.getPeer_icon_url());
			//把备注和介绍加进去
			values.put(remarkColumn, conversation.getRemark());
			values.put(descriptionColumn, conversation.getDescription());
			if (!(db instanceof SQLiteDatabase)) {
				db.replaceOrThrow(FriendDao.friendsTable, null, values);
			} else {
				NBSSQLiteInstrumentation.replaceOrThrow((SQLiteDatabase) db, FriendDao.friendsTable, null, values);
			}

		} catch (SQLException e) {
			if(BuildConfig.DEBUG)
				e.printStackTrace();
		}
	}

	/**
	 * Returns one YmtConversation per dialog present in both tables, newest action_time first;
	 * group by collapses repeated join rows for a dialog. With no rows the list is empty. Any
	 * exception, such as a missing column in readConversion, is printed and ends the loop, and the
	 * rows read so far are returned.
	 */
	@Override
	public ArrayList<YmtConversation> queryConversions() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		ArrayList<YmtConversation> conversations = new ArrayList<YmtConversation>();
		try {
			if (!(db instanceof SQLiteDatabase)) {
				cursor = db.rawQuery("select * from friends, conversion where friends.dialog_id=conversion.dialog_id" +
						" group by conversion.dialog_id order by action_time desc", null);
			} else {
				cursor = NBSSQLiteInstrumentation.rawQuery((SQLiteDatabase) db, "select * from friends, conversion where friends.dialog_id=conversion.dialog_id" +
						" group by conversion.dialog_id order by action_time desc", null);
			}

			if (cursor != null) {
				while (cursor.moveToNext()) {
					conversations.add(readConversion(cursor));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return conversations;
	}

	/**
	 * Reads by column name from a friends–conversion join row; getColumnIndexOrThrow throws
	 * IllegalArgumentException if a name is absent, so a cursor over only one table cannot be
	 * mapped here.
	 */
	private YmtConversation readConversion(Cursor cursor) {
		YmtConversation conversation = new YmtConversation();
		conversation.setNative_id(cursor.getInt(cursor
				.getColumnIndexOrThrow(dialogIdColumn)));
		conversation.setPeer_uid(cursor.getInt(cursor
				.getColumnIndexOrThrow(customerIdColumn)));
		conversation.setPeer_type(cursor.getInt(cursor
				.getColumnIndexOrThrow(customerIdTypeColumn)));
		conversation.setPeer_name(cursor.getString(cursor
				.getColumnIndexOrThrow(peerNameColumn)));
		conversation.setPeer_icon_url(cursor.getString(cursor
				.getColumnIndexOrThrow(iconUrlColumn)));
		conversation.setSummary(cursor.getString(cursor
				.getColumnIndexOrThrow(summaryColumn)));
		conversation.setMsg_type(cursor.getInt(cursor
				.getColumnIndexOrThrow(msgTypeColumn)));
		conversation.setAction_time(cursor.getLong(cursor
				.getColumnIndexOrThrow(actionTimeColumn)));
		conversation.setNot_read_cnt(cursor.getInt(cursor
				.getColumnIndexOrThrow(unreadMsgCntColumn)));
		// 把备注和介绍保存进去
		conversation.setRemark(cursor.getString(cursor
				.getColumnIndexOrThrow(remarkColumn)));
		conversation.setDescription(cursor.getString(cursor
				.getColumnIndexOrThrow(descriptionColumn)));
		return conversation;
	}

	/**
	 * Refreshes a dialog's conversation row from a message, using the message content as the
	 * summary. When this REPLACE displaces an existing row, the row is deleted and reinserted, so
	 * unread_msg_cnt, which is not put here, takes its column default instead of the earlier
	 * count.
	 */
	@Override
	public void updateConversion(YmtMessage message) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try {
			ContentValues values = new ContentValues();

			values.put(dialogIdColumn, message.getNative_id());
			values.put(summaryColumn, message.getContent());
			values.put(msgTypeColumn, message.getMsg_type());
			values.put(actionTimeColumn, message.getAction_time());

			if (!(db instanceof SQLiteDatabase)) {
				db.replace(conversionTable, null, values);
			} else {
				NBSSQLiteInstrumentation.replace((SQLiteDatabase) db, conversionTable, null, values);
			}
		} catch (SQLException e) {
			if(BuildConfig.DEBUG)
				e.printStackTrace();
		}
	}

	/**
	 * Removes only the conversion row; the dialog's friends row remains. Example: dialogId 42 is
	 * bound as "42" and deletes rows where dialog_id = 42.
	 */
	@Override
	public void deleteConversion(int dialogId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String[] selectionArgs = { "" + dialogId };
		if (!(db instanceof SQLiteDatabase)) {
			db.delete(conversionTable, dialogIdColumn + " = ?", selectionArgs);
		} else {
			NBSSQLiteInstrumentation.delete((SQLiteDatabase) db, conversionTable, dialogIdColumn + " = ?", selectionArgs);
		}
	}

	/**
	 * Empties conversion and then friends as two separate statements with no transaction.
	 */
	@Override
	public void onLogout() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (!(db instanceof SQLiteDatabase)) {
			db.delete(conversionTable, null, null);
		} else {
			NBSSQLiteInstrumentation.delete((SQLiteDatabase) db, conversionTable, null, null);
		}
		if (!(db instanceof SQLiteDatabase)) {
			db.delete(FriendDao.friendsTable, null, null);
		} else {
			NBSSQLiteInstrumentation.delete((SQLiteDatabase) db, FriendDao.friendsTable, null, null);
		}
	}

	/**
	 * Runs the queryConversions join restricted to one bound dialog_id and returns its first row,
	 * or null when either table lacks the dialog. rawQuery runs before the try, so a query error
	 * reaches the caller; only closing the cursor is guarded.
	 */
	@Override
	public YmtConversation queryConversion(int dialogId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		YmtConversation conversion = null;
		String[] selectionArgs = { "" + dialogId };
		if (!(db instanceof SQLiteDatabase)) {
			cursor = db.rawQuery("select * from " + FriendDao.friendsTable + ", " + conversionTable + " where " +
					FriendDao.friendsTable + ".dialog_id=" + conversionTable + ".dialog_id and " + conversionTable + '.' + dialogIdColumn + " = ?" + " group by " + conversionTable +
					"." + dialogIdColumn + " order by action_time desc",  selectionArgs);
		} else {
			cursor = NBSSQLiteInstrumentation.rawQuery((SQLiteDatabase) db, "select * from " + FriendDao.friendsTable + ", " + conversionTable + " where " +
					FriendDao.friendsTable + ".dialog_id=" + conversionTable + ".dialog_id and " + conversionTable + '.' + dialogIdColumn + " = ?" + " group by " + conversionTable +
					"." + dialogIdColumn + " order by action_time desc",selectionArgs);
		}
		try {
			if (cursor != null && cursor.moveToFirst()) {
				conversion = readConversion(cursor);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return conversion;
	}

}
