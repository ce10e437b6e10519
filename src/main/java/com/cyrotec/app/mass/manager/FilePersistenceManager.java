/*
 * Reads and writes UTF-8 text files under a cache folder on external storage, and writes crash
 * reports into dated folders. init should run before saveFile and readFile, because it appends the
 * last segment of the package name to SDCARD_CACHE_DIR and creates the folder; paths built earlier
 * point at the bare folder. Every file is resolved relative to the external storage root. Each
 * call checks the SD card first and returns early, or returns null, when it is unavailable.
 */
package com.cyrotec.app.mass.manager;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.cyrotec.app.applicaiton.BaseYMTApp;
import com.cyrotec.app.util.FileStorageUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FilePersistenceManager {
	/**
	 * This path is relative to the external storage root, and init changes it. For example,
	 * package x.y.shop gives ymt360/data/storage/shop/.
	 */
	public static String SDCARD_CACHE_DIR = "ymt360/data/storage/";
	private static String crashDirRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ymt360/data/crash/";

	public static String CRASH_DIR_DEV = crashDirRoot + "dev/";
	public static String CRASH_DIR_TEST = crashDirRoot + "test/";
	public static String CRASH_DIR_ONLINE = crashDirRoot + "online/";

	private static String charsetName = "utf-8";

	public static void init(Context context) {
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			String packageName = context.getPackageName();
			if (packageName != null && packageName.contains(".")) {
				// Each call to init appends another segment, so repeated calls nest the path
				// further.
				SDCARD_CACHE_DIR = SDCARD_CACHE_DIR
						+ packageName.substring(packageName.lastIndexOf('.') + 1) + "/";
			}
			File dirtoCreate = new File(Environment.getExternalStorageDirectory(), SDCARD_CACHE_DIR);

			if (!dirtoCreate.exists()) {

				dirtoCreate.mkdirs();

			} else {
				// An existing folder is passed to deleteFoder only when the app reports an update
				// from an old version. No mkdirs follows in this branch.
				if (BaseYMTApp.getApp().isUpdateFromOld()) {
					FileStorageUtil.deleteFoder(dirtoCreate);
				}
			}
		}

	}

	public static void saveFile(String str, String fileName) {
		if (!FileStorageUtil.checkSdcardAvailable()) {
			return;
		}
		File file = new File(Environment.getExternalStorageDirectory(), SDCARD_CACHE_DIR + fileName);
		// The old file is removed before writing, so its content is replaced rather than appended
		// to.
		if (file.exists()) {
			file.delete();
		}

		try {
			FileStorageUtil.writeData(file, str.getBytes(charsetName));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns null when the card is unavailable, the file is missing, the read yields null, or the
	 * read fails with IOException.
	 */
	public static String readFile(String fileName) {
		if (!FileStorageUtil.checkSdcardAvailable()) {
			return null;
		}

		File file = new File(Environment.getExternalStorageDirectory(), SDCARD_CACHE_DIR + fileName);
		if (!file.exists()) {
			return null;
		}
		try {
			byte[] readData = FileStorageUtil.readData(file);

			if (readData == null) {
				return null;
			}
			try {
				return new String(readData, charsetName);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		} catch (IOException e) {

			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Null or empty text is ignored, so no blank crash file is written.
	 */
	public static void saveCrash(String result) {

		if (TextUtils.isEmpty(result)) {
			return;
		}

		if (!FileStorageUtil.checkSdcardAvailable()) {
			return;
		}


		try {
			FileStorageUtil.writeData(getCrashFile(), result.getBytes(charsetName));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 根据不同的输出环境,获取log的目录
	 */
	private static File getCrashFile() {
		// Each report goes to crash/<env>/<yy-MM-dd>/<HH-mm-ss>.crash, so two reports in the same
		// second share one file name.
		String crashType = CRASH_DIR_DEV;
		int releaseType = BaseYMTApp.getApp().initReleaseType();
		if (1 == releaseType) {
			crashType = CRASH_DIR_TEST;
		} else if (2 == releaseType) {
			crashType = CRASH_DIR_ONLINE;
		}
		SimpleDateFormat dateFormat = new SimpleDateFormat("yy-MM-dd");
		SimpleDateFormat dateFormat2 = new SimpleDateFormat("HH-mm-ss");
		Date date = new Date(System.currentTimeMillis());

		File crashDir = new File(crashType + dateFormat.format(date) + "/");

		if (crashDir != null) {
			if (crashDir.exists()) {
				crashDir.delete();
			}

			crashDir.mkdirs();
		}
		return new File(crashDir, dateFormat2.format(date) + ".crash");

	}

}
