/*
 * Keeps a splash image and a downloaded installer package on external storage. The splash picture
 * is splash.png in the default external Downloads directory from StorageManager. saveSplashPic
 * deletes any old copy and hands the download to YMTDownloadManager, and getSplashPic later
 * decodes whatever file is there. The installer's file name is the MD5 of a fixed download URL
 * plus ".apk" inside BaseAppConstants.YMT_DIRECTORY, so checkAPKDownloaded and installApk must
 * build the same name.
 */
package com.cyrotec.app.mass.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.cyrotec.app.BaseAppConstants;
import com.cyrotec.app.mass.util.ZpathMD5Util;

import java.io.File;

@SuppressLint("NewApi")
public class FileManager {

	private static FileManager instance = null;

	private FileManager() {

	}

	public static FileManager getInstance() {
		if (instance == null)
			instance = new FileManager();

		return instance;
	}

	/**
	 * Returns null when the file is absent or decoding throws. The folder is created along the
	 * way, so a later save finds it in place.
	 */
	public Bitmap getSplashPic() {
		File folder = StorageManager.getInstance().getDefaultExternalDir(
				Environment.DIRECTORY_DOWNLOADS);

		Bitmap bitmap = null;

		try {
			if (folder != null && !folder.exists()) {
				folder.mkdirs();
			}

			File filePath = new File(folder, "splash.png");

			if (filePath.exists()) {
				bitmap = NBSBitmapFactoryInstrumentation
						.decodeFile(filePath.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	public void saveSplashPic(String url,
			YMTDownloadManager.OnDownloadListener downloadSplashListener) {
		File folder = StorageManager.getInstance().getDefaultExternalDir(
				Environment.DIRECTORY_DOWNLOADS);
		if (folder != null) {
			if (!folder.exists()) {
				folder.mkdir();
			}
			File filePath = new File(folder, "splash.png");
			// The old copy is removed before the download starts, so getSplashPic cannot return
			// the previous image in the meantime.
			if (filePath.exists()) {
				filePath.delete();
			}

			YMTDownloadManager.getInstance().download(url, filePath,
					downloadSplashListener);
		}
	}

	public static boolean checkAPKDownloaded() {
		File download = new File(BaseAppConstants.YMT_DIRECTORY,
				ZpathMD5Util.getMD5("http://cdn.example/vendor_stable.apk".getBytes()) + ".apk");

		if (download.exists() && download.length() > 0) {
			// 24 * 3600 * 1000 = 86,400,000 ms, so a non-empty file modified within the last day
			// counts as ready. An older one is deleted and false is returned. An empty file also
			// returns false but is kept.
			if (System.currentTimeMillis() - download.lastModified() <= 24 * 3600 * 1000) {
				// 存在APK且未过期
				return true;
			} else {
				// APK文件过期
				download.delete();
			}
		}
		return false;
	}

	public static void installApk(Context context) {
		File download = new File(BaseAppConstants.YMT_DIRECTORY,
				ZpathMD5Util.getMD5("http://cdn.example/vendor_stable.apk".getBytes()) + ".apk");
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("file://" + download.getAbsolutePath()),
				"application/vnd.android.package-archive");
		// NEW_TASK is required because the context passed in need not be an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
