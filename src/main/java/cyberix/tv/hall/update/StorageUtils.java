/*
 * Holds the app's storage paths. initHallPath fixes basePath and makes sure the hall directory
 * exists. The image-cache helpers derive imageCache/ under basePath and create it on demand.
 */
package cyberix.tv.hall.update;

import android.os.Environment;

import java.io.File;

import cyberix.tv.hall.log.Logger;

public final class StorageUtils {
	public static String basePath		= File.separator + "cyberixTVHall" + File.separator;
	
	public static File hallDir;
	public static String imageCachePath;
	
	public static int initHallPath(){
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			// sdcard存在，可进行读写的SD卡操作
		} else if (state.equals(Environment.MEDIA_SHARED)) {
			
		}
		
		basePath = File.separator + "cyberixTVHall" + File.separator;
			
		// This last assignment decides basePath, a relative path, and replaces the value set just
		// above.
		basePath = "sdcard" + File.separator;
		
		Logger.log("makeHallPath--PATH = " + basePath);
		
		hallDir = new File(basePath);
		// Returns 10 when the directory exists or was created, and 20 when mkdirs fails.
		if (hallDir.exists() || hallDir.mkdirs()) {
			
		} else {
			return 20;
		}
		
		return 10;
	}
	
	public static boolean isExternalStorageMounted() { // 判断sd卡是否挂载
		return Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED);
	}
	
	public static void ensureImageCacheDir() {
		imageCachePath = basePath + "imageCache/";
		File file = new File(imageCachePath); // 判断是否存在，若不存在创建目录
		if (!file.exists()) {
			file.mkdirs();
		}
		
		return;
	}
	
	public static String getImageCachePath() {
		// Rebuilt on every call, so it follows any later change to basePath.
		imageCachePath = basePath + "imageCache/";
		File file = new File(imageCachePath); // 判断是否存在，若不存在创建目录
		if (!file.exists()) {
			file.mkdirs();
		}
		
		return imageCachePath;
	}
}
