/*
 * Reads and writes the friends table, which maps each dialog_id to a peer's customer id, id type,
 * name, icon URL, remark and description. Lookups by dialog_id return 0 or null when no row
 * matches. createDialog resolves a peer, identified by customer id plus type, to its dialog id and
 * inserts a row when the peer is new. ConversionOp also writes this table and joins it with its
 * conversion table, so a row deleted here drops that dialog from the conversation list.
 */
package com.cyrotec.app.mass.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.cyrotec.app.applicaiton.BaseYMTApp;
import com.cyrotec.app.mass.database.MessageDBHelper;
import com.cyrotec.app.mass.database.dao.interfaces.IFriendDao;
import com.cyrotec.app.mass.database.entity.FriendEntity;

public class FriendDao implements IFriendDao {
	public static final String friendsTable = "friends";
	public static final String dialogIdColumn = "dialog_id";
	public static final String customerIdColumn = "customer_id";
	public static final String customerIdTypeColumn = "customer_id_type";
	public static final String peerNameColumn = "peer_name";
	public static final String iconUrlColumn = "icon_url";

	public static final String remarkColumn = "remark";
	public static final String descriptionColumn = "description";

	private static final String textType = " TEXT";
	private static final String integerType = " INTEGER";
	private static final String columnSeparator = ",";

	private MessageDBHelper dbHelper;

	private FriendDao() {
        dbHelper = new MessageDBHelper(BaseYMTApp.getContext());
	}

	/**
	 * Deletes one dialog's peer row; conversion rows for that dialog are left untouched.
	 */
	@Override
	public void delFriend(int dialogId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String[] selectionArgs = { "" + dialogId };
		if (!(db instanceof SQLiteDatabase)) {
			db.delete(friendsTable, dialogIdColumn + " = ?", selectionArgs);
		} else {
			NBSSQLiteInstrumentation.delete((SQLiteDatabase) db, friendsTable, dialogIdColumn + " = ?", selectionArgs);
		}
	}

	/**
	 * Returns customer_id_type of the first matching row, or 0 when no row has this dialog_id, so
	 * a 0 result cannot tell a missing dialog from a stored type of 0.
	 */
	@Override
	public int queryPeerType(int dialogId){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		int peerType=0;
		String[] columns = { customerIdTypeColumn };
		String[] selectionArgs = { "" + dialogId };
		if (!(db instanceof SQLiteDatabase)) {
			cursor = db.query(friendsTable, columns, dialogIdColumn + " = ?", selectionArgs, null, null, null);
		} else {
			cursor = NBSSQLiteInstrumentation.query((SQLiteDatabase) db, friendsTable, columns, dialogIdColumn + " = ?", selectionArgs, null, null, null);
		}
		if(cursor != null && cursor.moveToFirst()){
			peerType = cursor.getInt(cursor.getColumnIndex(customerIdTypeColumn));
		}
		if (cursor != null) {
			cursor.close();
		}
		return peerType;
	}
	/**
	 * Same lookup as queryPeerType but for customer_id, again 0 when the dialog has no row.
	 */
	@Override
	public int queryPeer_id(int dialogId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		int peerId = 0;
		String[] columns = { customerIdColumn };
		String[] selectionArgs = { "" + dialogId };
		if (!(db instanceof SQLiteDatabase)) {
			cursor = db.query(friendsTable, columns, dialogIdColumn + " = ?", selectionArgs, null, null, null) ;
		} else {
			cursor = NBSSQLiteInstrumentation.query((SQLiteDatabase) db, friendsTable, columns, dialogIdColumn + " = ?", selectionArgs, null, null, null);
		}
		if (cursor != null && cursor.moveToFirst()) {
			peerId = cursor.getInt(cursor.getColumnIndex(customerIdColumn));
		}
		if (cursor != null) {
			cursor.close();
		}
		return peerId;
	}

	/**
	 * Selects all columns so readFriend finds every name it asks for; returns null when no row
	 * matches.
	 */
	@Override
	public FriendEntity queryFriend(int dialogId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		FriendEntity friend = null;
		String[] selectionArgs = { "" + dialogId };
		if (!(db instanceof SQLiteDatabase)) {
			cursor = db.query(friendsTable, null, dialogIdColumn + " = ?", selectionArgs, null, null, null);
		} else {
			cursor = NBSSQLiteInstrumentation.query((SQLiteDatabase) db, friendsTable, null, dialogIdColumn + " = ?", selectionArgs, null, null, null);
		}
		if (cursor != null && cursor.moveToFirst()) {
			friend = readFriend(cursor);
		}
		if (cursor != null) {
			cursor.close();
		}
		return friend;
	}

	private FriendEntity readFriend(Cursor cursor) {
		FriendEntity friend = new FriendEntity();
		friend.setDialog_id(cursor.getInt(cursor.getColumnIndexOrThrow(dialogIdColumn)));
		friend.setCustomer_id(cursor.getInt(cursor.getColumnIndexOrThrow(customerIdColumn)));
		friend.setCustomer_id_type(cursor.getInt(cursor.getColumnIndexOrThrow(customerIdTypeColumn)));
		friend.setPeer_name(cursor.getString(cursor.getColumnIndexOrThrow(peerNameColumn)));
		friend.setIcon_url(cursor.getString(cursor.getColumnIndexOrThrow(iconUrlColumn)));
		// 加入备注和自我介绍
		friend.setRemark(cursor.getString(cursor.getColumnIndexOrThrow(remarkColumn)));
		friend.setDescription(cursor.getString(cursor.getColumnIndexOrThrow(descriptionColumn)));
		return friend;
	}

	/**
	 * Finds or creates the row for a peer. Example: peer_id 1001 and peer_type 2 are bound as
	 * "1001" and "2". If a row matches, its dialog_id is returned, from the first row when several
	 * match. Otherwise a row holding only these two columns is inserted, and the long row id from
	 * insert (-1 on failure) is cast to int. Any exception is printed and yields 0.
	 */
	@Override
	public int createDialog(long peer_id, int peer_type) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			String[] selectionArgs = {"" + peer_id, "" + peer_type};
			if (!(db instanceof SQLiteDatabase)) {
				cursor = db.query(friendsTable, null, customerIdColumn + " = ?" + " and " + customerIdTypeColumn + " = ?", selectionArgs, null, null, null);
			} else {
				cursor = NBSSQLiteInstrumentation.query((SQLiteDatabase) db, friendsTable, null, customerIdColumn + " = ?" + " and " + customerIdTypeColumn + " = ?", selectionArgs, null, null, null);
			}

			if (cursor == null || cursor.getCount() == 0) {
				// The insert is done through the handle returned by getWritableDatabase, fetched
				// here in place of the one used for the query.
				db = dbHelper.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put(customerIdColumn, peer_id);
				values.put(customerIdTypeColumn, peer_type);
				return (int) (!(db instanceof SQLiteDatabase) ? db.insert(friendsTable, null, values) : NBSSQLiteInstrumentation.insert((SQLiteDatabase) db, friendsTable, null, values));
			} else {
				cursor.moveToFirst();
				return cursor.getInt(cursor.getColumnIndex(dialogIdColumn));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

}
