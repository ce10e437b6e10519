/*
 * Hands out app directories as File objects, calling mkdirs when they are absent. Most getters
 * resolve names under the app's internal files directory through getMemRootDir;
 * getDefaultExternalDir uses the app-specific external files directory instead. Two identical
 * static checks report whether external storage is mounted, and the publish helpers name two files
 * inside the app cache directory.
 */
package com.cyrotec.app.mass.manager;

import android.os.Environment;

import com.cyrotec.app.applicaiton.BaseYMTApp;

import java.io.File;

/**
 * 存储管理器
 * 
 * 目前暂时将所有的目录放到手机指定的私有的目录下
 * 
 * data/data/${包名}/files/
 *
 */
public class StorageManager {

	private static StorageManager instance = null;

	private StorageManager() {

	}

	public static final String DIR_LOCAL_DATA = "LocalData" + "/";// 本地缓存目录

	public static final String DIR_MAINPRODUCT = "/ProductDir/MainProductDir/";// 本地主打产品目录


	public static final String DIR_CONFIG = "/config";

	public static final String DIR_APP_CACHE = "appCache/";//应用数据存放目录

	public static StorageManager getInstance() {

		if (instance == null) {
			instance = new StorageManager();
		}
		return instance;

	}

	/**
	 * 获取给定的目录名下面在app存储空间中的默认目录
	 * 
	 * @param dirName
	 * @return
	 */
	public File getDefaultExternalDir(String dirName) {

		File file = null;
		//获取到指定的外部存储空间根目录
		File externalToMemDir = BaseYMTApp.getContext().getExternalFilesDir(null);
		// getExternalFilesDir gives null when external storage is unavailable, and this method
		// then returns null, so callers must check.
		if (externalToMemDir != null) {
			file = new File(externalToMemDir.getAbsolutePath() + File.separator + dirName);
			if (!file.exists()) {
				file.mkdirs();
			}
		}

		return file;

	}

	public File getMemRootDir(String dirName) {

		// <dirName> under the app's files directory. A leading slash in dirName is harmless
		// because File collapses repeated separators. The mkdirs result is not checked, so the
		// returned directory may not exist.
		File file = new File(BaseYMTApp.getContext().getFilesDir(), dirName);
		if (!file.exists()) {
			file.mkdirs();
		}
		
		return file;

	}
	

	/**
	 * 是否存在SD卡
	 * 
	 * @return
	 */
	public static boolean existSDcard() {
		// True only for MEDIA_MOUNTED; a read-only mount counts as absent.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return true;
		} else
			return false;

	}


	//==========================================以下是供外部调用的函数==================================

	/**
	 * 主打产品目录
	 * @return
	 */
	public File getMainProductDir(){
		File file=getMemRootDir(DIR_MAINPRODUCT);
		// getMemRootDir already tried mkdirs; this repeats the attempt, and neither result is
		// checked.
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;

	}

	/**
	 * 本地数据目录，暂时放在机身的目录下面
	 * @return
	 */
	public File getLoaclDataDir(){
		File file=getMemRootDir(DIR_CONFIG);//保存在空间
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;

	}

	/**
	 * app数据存放目录
	 */
	public File getAppCacheDir(){
		File file=getMemRootDir( DIR_APP_CACHE);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}




	/**
	 * 是否存在SD卡
	 *
	 * @return
	 */
	public static boolean isSDCardExisting() {
		// Same test as existSDcard.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return true;
		} else
			return false;

	}




		/**
         * 删除添加的产品的存储的信息
         */
		public void deletePublishInfo(){
			// Results of delete are ignored; a file that does not exist is not an error.
			getPublishInfoFile().delete();
			getPicPathFile().delete();
		}

		/**
         * 发布产品内容信息保存的文件
         * @return
         */
        public File getPublishInfoFile(){
			File appCacheDir = getAppCacheDir();
			if(!appCacheDir.exists())
				appCacheDir.mkdirs();
			// Only builds the path; the file itself is not created here.
			File publishFile = new File(appCacheDir, "publish_info");
			return  publishFile;
        }

		/**
         * 发布产品图片保存路径的文件
         */
        public File getPicPathFile(){
			File appCacheDir = getAppCacheDir();
			if(!appCacheDir.exists())
				appCacheDir.mkdirs();
			File publishFile = new File(appCacheDir,"pic_path");
			return  publishFile;
        }


}
