/*
 * Builds a persistent client code. When the id from getReleaseVersion passes a simple validity
 * check, the code is that id followed by a stored 5-character random suffix; otherwise it is a
 * stored 45-character random code. The stored part lives on external storage through DeviceInfo
 * when storage is mounted, or in preferences when it is not, and is created and saved the first
 * time it is missing. The class also reports the device id and the free space on external storage.
 */
package com.cyrotec.app.applicaiton;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.cyrotec.app.mass.pluginConnector.interfaces.ICodeManager;

import java.io.File;
import java.util.Random;

public class CodeManager implements ICodeManager {
	private static final int suffixLength = 5;
	final static  private int codeLength = 45;
	DeviceInfo deviceInfo = null;
	BaseAppPreferences appPrefs = null;
	
	public CodeManager(DeviceInfo deviceInfo, BaseAppPreferences appPrefs) {
		this.deviceInfo = deviceInfo;
		this.appPrefs = appPrefs;
	}
	
	@Override
	public String getCode() {
		String channel = deviceInfo.getReleaseVersion();
		String kcid = null;
		
		//判断deviceId是否有效，有效则把deviceId作为code的前缀
		if(channel != null && isValidDeviceId(channel)){
			// The storage location is chosen from the mount state on each call, so a value saved
			// in preferences is not read while storage is mounted, and the reverse also holds.
			if (isSdCardMounted()) {
				kcid = deviceInfo.readKcid();
			} else {
				kcid = appPrefs.getFakeDeviceId();
			}
			if (!TextUtils.isEmpty(kcid)) {
				// For example, id "356…" with stored suffix "AB12C" yields "356…AB12C"; only the
				// suffix is saved, never the prefix.
				kcid = channel + kcid;
			} 
			else {
				if (isSdCardMounted()) {
					String suffix = randomString(suffixLength);
					deviceInfo.writeKcid(suffix);
					kcid = channel + suffix;
				} 
				else {
					String suffix = randomString(suffixLength);
					appPrefs.setFakeDeviceId(suffix);
					kcid = channel + suffix;
				}
			}
		}
		else{
			if (isSdCardMounted()) {
				kcid = deviceInfo.readKcid();
			} else {
				kcid = appPrefs.getFakeDeviceId();
			}
			if(TextUtils.isEmpty(kcid)){
				if(isSdCardMounted()){
					// Without a valid id, the whole 45-character random string is the code and is
					// saved as is.
					kcid = randomString(codeLength);
					deviceInfo.writeKcid(kcid);
				}
				else{
					kcid = randomString(codeLength);
					appPrefs.setFakeDeviceId(kcid);
				}
			}
		}
		return kcid;
	}
	
	@Override
	public String getDeviceId(){
		String deviceID = deviceInfo.getReleaseVersion()== null?"":deviceInfo.getReleaseVersion();
		return deviceID;
	}
	
	private String currentTimeString(){
		return Long.toString(System.currentTimeMillis());
	}
	
	private String randomString(int length){
		char[] codeSequence = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I',
				'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U',
				'V', 'W', 'X', 'Y', 'Z', '0', '1', '2', '3', '4', '5', '6',
				'7', '8', '9' };
		// Each character is drawn from 36 symbols (A to Z and 0 to 9), so a 5-character suffix has
		// 36^5 = 60,466,176 possible values.
		Random random = new Random(System.nanoTime());
		StringBuffer kcidSb = new StringBuffer();
		for(int i=0;i<length;i++){
			int r = random.nextInt(codeSequence.length);
			kcidSb.append(codeSequence[r]);
		}
		return kcidSb.toString();
		
	}
	
	private boolean isValidDeviceId(String deviceId){
		// Rejects ids that begin with thirteen zeros or thirteen ones; every other non-null id
		// counts as valid.
		return !(deviceId.startsWith("0000000000000")||deviceId.startsWith("1111111111111"));
	}
	
	private boolean isSdCardMounted(){
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	@Override
	public long getSDFreeSize() {
		// 取得SD卡文件路径
		File path = Environment.getExternalStorageDirectory();
		// For example, 1,000,000 free blocks of 4096 bytes gives 4,096,000,000 bytes, which the
		// integer divisions reduce to 3906 MB.
		StatFs sf = new StatFs(path.getPath());
		// 获取单个数据块的大小(Byte)
		long blockSize = sf.getBlockSize();
		// 空闲的数据块的数量
		long freeBlocks = sf.getAvailableBlocks();
		// 返回SD卡空闲大小
		return (freeBlocks * blockSize) / 1024 / 1024; // 单位MB
	}

}
