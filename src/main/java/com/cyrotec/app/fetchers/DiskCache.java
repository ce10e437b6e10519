/*
 * Stores byte arrays under string keys on disk. An SQLite table holds each entry's key, pinned
 * flag, last use time and size, and a file named by the row's auto-increment ID holds the bytes,
 * on external storage under cacheDir when mounted or in the app's private files otherwise. open()
 * must run before any database access: it creates the helper and database and starts the persist
 * thread. enqueueItem only queues; that thread writes queued entries, then evicts least recently
 * used unpinned entries once the summed size passes maxSize. getItem serves queued data first,
 * then the table and file.
 */
package com.cyrotec.app.fetchers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.cyrotec.app.applicaiton.BaseYMTApp;
import com.cyrotec.app.util.FileStorageUtil;
import com.cyrotec.app.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class DiskCache {
	private Context context;
	private String dbName;
	/**
	 * Byte budget compared against the summed size column; it also caps what storeEntry accepts.
	 */
	private int maxSize;
	private static final int dbVersion = 2;
	private static final String cacheDbName = "cache";

	private static final String idColumn = "ID_";
	private static final String sizeColumn = "size";
	private static final String pinnedColumn = "pinned";
	private static final String keyColumn = "key";
	private static final String lastUseTimeColumn = "last_use_time";

	private static final String unpinnedSelection = pinnedColumn + " = 0";
	private static final String keySelection = keyColumn + " = ?";

	/**
	 * Relative path under the external storage root; each stored file is this path plus the row
	 * ID.
	 */
	private String cacheDir = "ymt360/data/";

	/**
	 * Trimming stops once the total falls to maxSize * 0.75, e.g. maxSize 1000 gives a target of
	 * 750, and storeEntry rejects any entry longer than that target.
	 */
	private static final double trimRatio = 0.75;

	/**
	 * getItem rewrites last_use_time only when the stored time is more than 3000 ms old, which
	 * saves a write on reads in quick succession.
	 */
	private static final int touchIntervalMillis = 3000;

	/**
	 * getItem reads this cursor by position: 0 is the ID, 1 the last use time, 2 the size.
	 */
	private static final String[] projection = {
		idColumn, lastUseTimeColumn, sizeColumn
	};

	/**
	 * Cleared by shutdown; the persist thread checks it at the top of each loop and before it
	 * waits.
	 */
	private boolean running = true;
	/**
	 * Set only by the persist thread on its exit branch; shutdown waits for it on the thread's
	 * monitor.
	 */
	private boolean persistStopped = false;

	private DiskCachePersistThread persistThread;
	/**
	 * Queue of entries not yet written, and also the monitor for the wait/notify between
	 * enqueueItem, shutdown and the persist thread.
	 */
	private ArrayList<CacheEntry> pendingEntries;

	private SQLiteDatabase database;
	private DatabaseHelper dbHelper;

	static class CacheEntry {
		public byte[] data;
		public String key;
		public boolean pinned;
	}

	// database for disk cache
	private static class DatabaseHelper extends SQLiteOpenHelper {
		private String tableName;

		/**
		 * Every instance opens the same database file named by cacheDbName; the table name is what
		 * separates one cache from another in that file.
		 */
		DatabaseHelper(Context context, String tableName) {
			super(context, cacheDbName, null, dbVersion);
			this.tableName = tableName;
		}

		private void createTable(SQLiteDatabase db) {
			String createTable = "CREATE TABLE IF NOT EXISTS " + tableName
					+ " (" + idColumn
					+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + keyColumn
					+ " TEXT NOT NULL, " + pinnedColumn + " INTEGER NOT NULL, "
					+ lastUseTimeColumn + " INTEGER NOT NULL, " + sizeColumn
					+ " INTEGER NOT NULL)";
			// A non-null database goes through NBSSQLiteInstrumentation's wrapper; every query,
			// insert, update and delete below uses the same instanceof split.
			if (!(db instanceof SQLiteDatabase)) {
				db.execSQL(createTable);
			} else {
				NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) db, createTable);
			}
		}

		private void dropTable(SQLiteDatabase db) {
			String dropTable = "DROP TABLE IF EXISTS " + tableName;
			if (!(db instanceof SQLiteDatabase)) {
				db.execSQL(dropTable);
			} else {
				NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) db, dropTable);
			}
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			createTable(db);
		}

		@Override
		public void onOpen(SQLiteDatabase db) {
			if (!db.isReadOnly()) {
				createTable(db);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			LogUtil.w(DiskCache.class.getName(),
					"Upgrading database from version " + oldVersion + " to "
							+ newVersion
							+ ", which will destroy all old data");
			dropTable(db);
			onCreate(db);
		}
	}

	/**
	 * Single background worker that owns all writes: it reconciles rows and files once, then loops
	 * storing queued entries and waiting for more until running is cleared.
	 */
	class DiskCachePersistThread extends Thread {
		/**
		 * Reconciles both ways: rows whose ID names no listed file are deleted, and listed files
		 * whose name is no row's ID are deleted. Without external storage the list is every file
		 * in the app's private files directory.
		 */
		private void removeOrphans() {
			String[] cacheFiles = null;
			if (isExternalStorageMounted()) {
				cacheFiles = listCacheFiles();
			} else {
				cacheFiles = context.fileList();
			}

			// A null list, which is what listCacheFiles gives when the external directory is
			// missing, skips all reconciliation.
			if (cacheFiles != null) {
				ArrayList<Long> validIds = new ArrayList<Long>();

				SQLiteDatabase db = database;
				String[] columns = { idColumn };
				Cursor cursor = null;
				if (!(db instanceof SQLiteDatabase)) {
					cursor = db.query(false, dbName, columns, null, null,
							null, null, null, null);
				} else {
					cursor = NBSSQLiteInstrumentation.query((SQLiteDatabase) db, false, dbName, columns, null, null,
							null,
							null, null, null);
				}

				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						long id = cursor.getLong(0);
						validIds.add(id);
					} while (cursor.moveToNext());
				}

				if (cursor != null) {
					cursor.close();
				}

				ArrayList<Long> orphanIds = new ArrayList<Long>();

				for (Long id : validIds) {
					boolean found = false;
					for (String file : cacheFiles) {
						if (file.equals(id.toString())) {
							found = true;
							break;
						}
					}

					if (!found) {
						orphanIds.add(id);
					}
				}

				// IDs are joined for an IN clause, e.g. orphans 3 and 7 give "ID_ IN (3,7)" once
				// the trailing comma is cut; with no orphans the builder is empty and no delete
				// runs.
				StringBuilder idStr = new StringBuilder();
				for (Long id : orphanIds) {
					idStr.append(id.toString());
					idStr.append(",");
				}

				if (idStr.length() > 0) {
					String idWithoutLastComma = idStr.substring(0,
							idStr.length() - 1);

					try {
						SQLiteDatabase db1 = database;
						String table1 = dbName;
						String whereClause = idColumn + " IN ("
								+ idWithoutLastComma + ")";
						if (!(db1 instanceof SQLiteDatabase)) {
							db1.delete(table1, whereClause, null);
						} else {
							NBSSQLiteInstrumentation.delete((SQLiteDatabase) db1, table1, whereClause, null);
						}

					} catch (SQLiteFullException e) {
						e.printStackTrace();
					}
				}

				ArrayList<String> orphanFiles = new ArrayList<String>();

				for (String file : cacheFiles) {
					boolean found = false;
					for (Long id : validIds) {
						if (file.equals(id.toString())) {
							found = true;
							break;
						}
					}

					if (!found) {
						orphanFiles.add(file);
					}
				}

				for (String file : orphanFiles) {
					if (isExternalStorageMounted()) {
						deleteCacheFile(file);
					} else {
						context.deleteFile(file);
					}
				}
			}
		}

		/**
		 * Runs after each successful store. If the total exceeds maxSize, unpinned rows are taken
		 * oldest last use first until the running total reaches the target or rows run out. E.g.
		 * maxSize 1000, total 1200, target 750: removing rows of 300 and 200 leaves 700, so two
		 * rows go. Trimming never removes pinned rows, so the total can stay above maxSize.
		 */
		private void trimToSize() {
			int currentSize = getTotalSize();
			if (currentSize > maxSize) {
				SQLiteDatabase db = database;
				String[] columns = { idColumn, sizeColumn };
				Cursor cursor = null;
				if (!(db instanceof SQLiteDatabase)) {
					cursor = db.query(false, dbName, columns,
							unpinnedSelection, null, null, null,
							lastUseTimeColumn + " ASC", null);
				} else {
					cursor = NBSSQLiteInstrumentation.query((SQLiteDatabase) db, false, dbName, columns,
							unpinnedSelection, null, null, null, lastUseTimeColumn + " ASC", null);

				}

				ArrayList<Long> ids = new ArrayList<Long>();

				if (cursor != null && cursor.getCount() > 0) {
					int targetSize = (int) (maxSize * trimRatio);
					cursor.moveToFirst();

					StringBuilder idStr = new StringBuilder();
					// least recently used entries first, until the total drops to the target size
					do {
						long id = cursor.getLong(0);
						ids.add(id);
						currentSize -= cursor.getInt(1);
						idStr.append(cursor.getInt(0));
						idStr.append(",");
					} while (currentSize > targetSize && cursor.moveToNext());

					if (idStr.length() > 0) {
						String idWithoutLastComma = idStr.substring(0,
								idStr.length() - 1);

						SQLiteDatabase db1 = database;
						String table1 = dbName;
						String whereClause = idColumn + " IN ("
								+ idWithoutLastComma + ")";
						if (!(db1 instanceof SQLiteDatabase)) {
							db1.delete(table1, whereClause, null);
						} else {
							NBSSQLiteInstrumentation.delete((SQLiteDatabase) db1, table1, whereClause,
									null);

						}
					}
				}

				if (cursor != null) {
					cursor.close();
				}

				// Files are deleted only after their rows, using the IDs collected above.
				for (Long id : ids) {
					if (isExternalStorageMounted()) {
						deleteCacheFile((new Long(id)).toString());
					} else {
						context.deleteFile(id.toString());
					}
				}
			}
		}

		/**
		 * Sums the size column over every row, pinned ones included; returns 0 when the cursor has
		 * no rows.
		 */
		private int getTotalSize() {
			int totalSize = 0;

			SQLiteDatabase db = database;
			String query = "SELECT SUM(" + sizeColumn + ") FROM "
					+ dbName;
			Cursor cursor = null;

			if (!(db instanceof SQLiteDatabase)) {
				cursor = db.rawQuery(query, null);
			} else {
				cursor = NBSSQLiteInstrumentation.rawQuery((SQLiteDatabase) db, query, null);

			}

			try {
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					totalSize = cursor.getInt(0);
				}
			} catch (SQLiteFullException e) {//涉及到磁盘满
				e.printStackTrace();
			}

			if (cursor != null) {
				cursor.close();
			}

			return totalSize;
		}

		/**
		 * Entries longer than maxSize * 0.75 are dropped without storing, e.g. with maxSize 1000 a
		 * 751-byte entry. Otherwise the existing row and file for the key are removed first, so
		 * each key keeps a single row. A new row is then inserted, and its ID names the file the
		 * bytes go to.
		 */
		private void storeEntry(CacheEntry entry) {
			if (entry.data.length <= maxSize * trimRatio) {
				removeItem(entry.key);

				ContentValues values = new ContentValues();
				values.put(keyColumn, entry.key);
				values.put(pinnedColumn, entry.pinned);
				values.put(lastUseTimeColumn, System.currentTimeMillis());
				values.put(sizeColumn, entry.data.length);

				long id = -1;
				SQLiteDatabase db = database;
				String table = dbName;
				if (!(db instanceof SQLiteDatabase)) {
					id = db.insert(table, null, values);
				} else {
					id = NBSSQLiteInstrumentation.insert((SQLiteDatabase) db, table, null, values);
				}

				try {
					BufferedOutputStream bos;

					if (isExternalStorageMounted()) {
						File file = new File(
								Environment.getExternalStorageDirectory(),
								cacheDir + new Long(id).toString());
						if (file.exists()) {
							file.delete();
						}
						bos = new BufferedOutputStream(new FileOutputStream(file));
					} else {
						// Mode 0 is Context.MODE_PRIVATE; any previous file with this name is
						// deleted first.
						context.deleteFile(new Long(id).toString());
						bos = new BufferedOutputStream(context.openFileOutput(new Long(id).toString(),0));
					}
					try {
						bos.write(entry.data);
					} finally {
						bos.close();
					}
					// Trimming follows only a write that completed.
					trimToSize();
				} catch (FileNotFoundException e) {
					// The write failed, so the row just inserted is deleted to keep a row from
					// pointing at a missing file.
					LogUtil.e(DiskCache.class.getName(), e.toString());
					SQLiteDatabase db1 = database;
					String table1 = dbName;
					String whereClause = idColumn + " = " + id;
					if (!(db1 instanceof SQLiteDatabase)) {
						db1.delete(table1, whereClause, null);
					} else {
						NBSSQLiteInstrumentation.delete((SQLiteDatabase) db1, table1, whereClause, null);
					}
				} catch (IOException e) {
					LogUtil.e(DiskCache.class.getName(), e.toString());
					SQLiteDatabase db1 = database;
					String table1 = dbName;
					String whereClause = idColumn + " = " + id;
					if (!(db1 instanceof SQLiteDatabase)) {
						db1.delete(table1, whereClause, null);
					} else {
						NBSSQLiteInstrumentation.delete((SQLiteDatabase) db1, table1, whereClause, null);
					}
				}
			}
		}

		@Override
		public void run() {
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			// Orphans are reconciled once, before the first batch.
			removeOrphans();
			while (true) {
				if (running) {
					LogUtil.d("DiskCachePersistThread", "while run");
					synchronized (pendingEntries) {
						// Iterating over a copy lets each stored entry be removed from
						// pendingEntries inside the loop; an entry is removed even when storeEntry
						// skipped it as too large.
						ArrayList<CacheEntry> newEntries = (ArrayList<CacheEntry>) pendingEntries
								.clone();
						for (CacheEntry entry : newEntries) {
							LogUtil.d("DiskCachePersistThread", "to store " + entry.key);
							storeEntry(entry);
							pendingEntries.remove(entry);
						}
					}

					// Returning here skips setting persistStopped, so shutdown relies on isAlive
					// turning false to end its wait.
					if (!running) {
						return;
					}

					synchronized (pendingEntries) {
						// Checking running again inside the lock means the thread does not wait
						// when shutdown has already cleared it, since shutdown notifies under this
						// same lock.
						if (running && pendingEntries.isEmpty()) {
							try {
								LogUtil.d("DiskCachePersistThread", "wait");
								pendingEntries.wait();
								LogUtil.d("DiskCachePersistThread", "wait over");
							} catch (InterruptedException e) {
								LogUtil.e(DiskCache.class.getName(), e.toString());
							}
						}
					}
				} else {
					// Reached only when running was already false at the top of the loop; shutdown
					// waits on this thread object.
					synchronized (this) {
						persistStopped = true;
						notify();
					}
					return;
				}
			}
		}
	}

	/**
	 * tableName must be non-empty; it is used directly as the SQL table name. The last package
	 * segment is appended to this cache's cacheDir, so "com.example.app" gives "ymt360/data/app/".
	 * An existing directory is wiped when the app reports an update from an old version.
	 */
	public DiskCache(Context context, String tableName, int maxSize)
			throws IllegalArgumentException {
		if (tableName == null || "".equals(tableName)) {
			throw new IllegalArgumentException(
					"The argument 'cacheName' cannot be null");
		}

		this.context = context;
		this.dbName = tableName;
		this.maxSize = maxSize;

		// Created here because the persist thread started by open() synchronizes on it.
		pendingEntries = new ArrayList<CacheEntry>();

		String pkg = context.getPackageName();
		if (pkg != null && pkg.contains(".")) {
			cacheDir = cacheDir
					+ pkg.substring(pkg.lastIndexOf('.') + 1) + "/";
		}

		if (isExternalStorageMounted()) {
			File cacheDirFile = new File(
					Environment.getExternalStorageDirectory(), cacheDir);
			if (!cacheDirFile.exists()) {
				cacheDirFile.mkdirs();
			} else {
				if(BaseYMTApp.getApp().isUpdateFromOld()){
					FileStorageUtil.deleteFoder(cacheDirFile);
				}
			}
		}
	}

	/**
	 * Evaluated on every call, so each read, write and delete picks external or private storage by
	 * the mount state at that moment.
	 */
	private boolean isExternalStorageMounted() {
		String state = Environment.getExternalStorageState();
		return state.equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Null when the directory does not exist or is not a directory.
	 */
	private String[] listCacheFiles() {
		File file = new File(Environment.getExternalStorageDirectory(),
				cacheDir);
		if (file.isDirectory()) {
			return file.list();
		} else {
			return null;
		}
	}

	private void deleteCacheFile(String fileName) {
		File file = new File(Environment.getExternalStorageDirectory(),
				cacheDir + fileName);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * A null key or null data is ignored. The entry is only queued and the persist thread woken;
	 * until it is written, getItem serves the data from the queue. The array is kept by reference,
	 * not copied.
	 */
	public void enqueueItem(byte[] data, String key, boolean pinned) {
		if (key != null && data != null) {
			synchronized (pendingEntries) {
				LogUtil.d("DiskCache", "add item: " + key);
				CacheEntry entry = new CacheEntry();
				entry.key = key;
				entry.data = data;
				entry.pinned = pinned;
				pendingEntries.add(entry);
				pendingEntries.notify();
			}
		}
	}

	/**
	 * Closes the helper's database only; the persist thread is stopped by shutdown.
	 */
	public void close() {
		dbHelper.close();
	}

	/**
	 * Stops the persist thread first, so no batch writes into the table while it is dropped; the
	 * files stay on disk.
	 */
	public void dropTable() {
		shutdown();
		SQLiteDatabase db = database;
		if (!(db instanceof SQLiteDatabase)) {
			db.execSQL("DROP TABLE IF EXISTS " + dbName);
		} else {
			NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) db, "DROP TABLE IF EXISTS " + dbName);
		}
	}

	/**
	 * Checks queued entries first, so data that is enqueued but not yet written comes back at
	 * once. Otherwise it reads the key's row, refreshes its last use time if that is over 3000 ms
	 * old, and reads size bytes from the file named by the row ID. Returns null for a null key, a
	 * missing row, a zero size or any file error.
	 */
	public byte[] getItem(String key) {
		if (key != null) {
			LogUtil.d("DiskCache.java", "getItemForKey " + key);
			CacheEntry entry = null;
			ArrayList<CacheEntry> newEntries;
			synchronized (pendingEntries) {
				newEntries = (ArrayList<CacheEntry>) pendingEntries.clone();
			}

			for (CacheEntry e : newEntries) {
				if (key.equals(e.key)) {
					entry = e;
					break;
				}
			}

			if (entry != null) {
				return entry.data;
			}

			String[] keyArgs = { key };

			//update last use time
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String table = dbName;
			String[] columns = projection;
			String selection = keySelection;
			String[] selectionArgs = keyArgs;

			Cursor cursor;
			if (!(db instanceof SQLiteDatabase)) {
				cursor = db.query(false, table, columns, selection,
						selectionArgs, null, null, null, null);
			} else {
				cursor = NBSSQLiteInstrumentation.query((SQLiteDatabase) db, false, table, columns, selection,
						selectionArgs, null, null, null, null);
			}
			// 0 means no row was found; AUTOINCREMENT IDs start at 1, so a stored row never gives
			// 0.
			long id = 0;
			int size = 0;

			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				id = cursor.getLong(0);
				long lastUseTime = cursor.getLong(1);
				size = cursor.getInt(2);
				long now = System.currentTimeMillis();
				if (now - lastUseTime > touchIntervalMillis) {
					ContentValues values = new ContentValues();
					values.put(lastUseTimeColumn, now);
					try {
						SQLiteDatabase db1 = database;
						String table1 = dbName;
						String whereClause = keySelection;
						String[] whereArgs = keyArgs;
						if (!(db1 instanceof SQLiteDatabase)) {
							db1.update(table1, values, whereClause, whereArgs);
						} else {
							NBSSQLiteInstrumentation.update((SQLiteDatabase) db1, table1, values,
									whereClause, whereArgs);
						}
					} catch (SQLiteFullException e) {
						e.printStackTrace();
					}
				}
			}

			if (cursor != null) {
				cursor.close();
			}

			// read item from cache
			if (id > 0 && size > 0) {
				try {
					byte[] itemBytesBuffer = new byte[size];
					FileInputStream is ;
					if(isExternalStorageMounted()) {
						File file = new File(
								Environment.getExternalStorageDirectory(), cacheDir + new Long(id).toString());
						is = new FileInputStream(file);
					}else{
						is = context.openFileInput(new Long(id).toString());
					}

					BufferedInputStream bis = new BufferedInputStream(is);
					try {
						bis.read(itemBytesBuffer);
					} finally {
						bis.close();
					}
					return itemBytesBuffer;
				} catch (FileNotFoundException e) {
					LogUtil.e(DiskCache.class.getName(),
							"FileNotFoundException reading file " + e);
					return null;
				} catch (IOException e) {
					LogUtil.e(DiskCache.class.getName(),
							"IOException reading file " + e);
					return null;
				}
			}

			return null;
		} else {
			return null;
		}
	}

	/**
	 * Adds the queue length to the table's row count, so a key that is queued while an older row
	 * for it still exists is counted twice.
	 */
	public int getEntryCount() {
		int count = pendingEntries.size();

		SQLiteDatabase db = database;
		String[] columns = { keyColumn };
		Cursor cursor = null;
		if (!(db instanceof SQLiteDatabase)) {
			cursor = db.query(false, dbName, columns, null, null, null, null,
					null, null);
		} else {
			cursor = NBSSQLiteInstrumentation.query((SQLiteDatabase) db, false, dbName, columns, null, null, null,
					null, null, null);
		}

		if (cursor != null) {
			count += cursor.getCount();
			cursor.close();
		}

		return count;
	}

	/**
	 * Looks at the table only: a key that is queued but not yet written gives false, though
	 * getItem would return its data.
	 */
	public boolean containsKey(String key) {
		boolean has = false;
		if (key != null) {
			String[] keyArgs = { key };
			SQLiteDatabase db = database;
			String table = dbName;
			String[] columns = projection;
			String selection = keySelection;
			String[] selectionArgs = keyArgs;

			Cursor cursor;
			if (!(db instanceof SQLiteDatabase)) {
				cursor = db.query(false, table, columns, selection,
						selectionArgs, null, null, null, null);
			} else {
				cursor = NBSSQLiteInstrumentation.query((SQLiteDatabase) db, false, table, columns, selection,
						selectionArgs, null, null, null, null);
			}

			if (cursor != null) {
				if (cursor.getCount() > 0) {
					has = true;
				}
				cursor.close();
			}
		}

		return has;
	}

	/**
	 * Clears running and wakes the persist thread, then waits on the thread object until it sets
	 * persistStopped or is no longer alive. open() must have run, because persistThread is used as
	 * the lock.
	 */
	public void shutdown() {
		running = false;
		synchronized (pendingEntries) {
			pendingEntries.notify();
		}

		if (!persistStopped) {
			synchronized (persistThread) {
				try {
					while (!persistStopped && persistThread.isAlive()) {
						persistThread.wait();
					}
				} catch (InterruptedException e) {
					LogUtil.e(DiskCache.class.getName(), e.toString());
				}
			}
		}
	}

	/**
	 * Sets dbHelper and database, which the other methods use. Repeated calls build a new helper
	 * and database each time, but the persist thread is started only once.
	 */
	public DiskCache open() throws SQLException {
		dbHelper = new DatabaseHelper(context, dbName);
		database = dbHelper.getWritableDatabase();
		if (persistThread == null) {
			persistThread = new DiskCachePersistThread();
			persistThread.start();
		}

		return this;
	}

	/**
	 * Deletes the file of the first row found for the key, then every row with that key; on a full
	 * disk the failure is only logged.
	 */
	public void removeItem(String key) {
		if (key != null) {
			try {

				String[] keyArgs = { key };

				SQLiteDatabase db = database;
				String[] columns = { idColumn };
				String table = dbName;
				String selection = keySelection;
				String[] selectionArgs = keyArgs;

				Cursor cursor;
				if (!(db instanceof SQLiteDatabase)) {
					cursor = db.query(false, table, columns, selection,
							selectionArgs, null, null, null, null);
				} else {
					cursor = NBSSQLiteInstrumentation.query((SQLiteDatabase) db, false, table, columns, selection,
							selectionArgs, null, null, null, null);
				}

				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					long id = cursor.getLong(0);
					if (id > 0) {
						if (isExternalStorageMounted()) {
							deleteCacheFile((new Long(id)).toString());
						} else {
							context.deleteFile((new Long(id)).toString());
						}
					}
				}

				if (cursor != null) {
					cursor.close();
				}

				SQLiteDatabase db1 = database;
				String table1 = dbName;
				String whereClause = keySelection;
				String[] whereArgs = keyArgs;
				if (!(db1 instanceof SQLiteDatabase)) {
					db1.delete(table1, whereClause, whereArgs);
				} else {
					NBSSQLiteInstrumentation.delete((SQLiteDatabase) db1, table1, whereClause, whereArgs);
				}
			} catch (SQLiteFullException e) {
				e.printStackTrace();
			}
		}
	}

}
