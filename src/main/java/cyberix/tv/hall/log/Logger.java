/*
 * Writes debug messages to logcat and to a log file, but only when enabled, which copies
 * ApiConfig.debugMode when the class loads. The first call deletes earlier files ending in log.txt
 * under StorageUtils.basePath and opens a new file named from the current hh_mm_ss time. It then
 * sets fileCreated so this setup runs once. Later calls append a timestamped line and flush it.
 */
package cyberix.tv.hall.log;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import cyberix.tv.hall.config.ApiConfig;
import cyberix.tv.hall.update.StorageUtils;

/**
 * Log类
 *
 */

public final class Logger {
	public static boolean enabled = ApiConfig.debugMode;
	
	public static FileWriter fileWriter	= null;
	public static BufferedWriter writer 	= null;
	
	public static String tag 				= "hall";
	public static SimpleDateFormat timeFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	
	public static boolean fileCreated = false;
	
	public static void log(String s) {
		if (enabled) {
			// basePath is read here, so the file lands wherever it points at the first call.
			if (!fileCreated) {
				File f = new File(StorageUtils.basePath);
				File[] histoFiles = f.listFiles();
				
				if (histoFiles != null) {
					for (File histoFile : histoFiles) {
						if (histoFile.getName().endsWith("log.txt")) {
							histoFile.delete();
						}
					}
				}
				
				Date date = new Date();
				SimpleDateFormat dateFormat = new SimpleDateFormat("hh_mm_ss");
				String datetime				= dateFormat.format(date);
				String fileName				= StorageUtils.basePath + datetime + "_log.txt";

				File logFile = new File(fileName);
				if (!logFile.exists()) {
					try {
						logFile.createNewFile();
					} catch (IOException e) {
						System.out.println("createLog 1111:" + e.toString());
					}
				}
				try {
					fileWriter 		= new FileWriter(fileName);
					writer 			= new BufferedWriter(fileWriter);
				} catch (IOException e) {
					System.out.println("createLog 2222:" + e.toString());
				}
				
				// Set even if opening failed, so no retry happens; the write below then throws and
				// is swallowed, and only the logcat line remains.
				fileCreated = true;
			}
			
			Date date 		= new Date();
			String datetime	= timeFormat.format(date);
			
			Log.v(tag, s + "   time = " + datetime);
			
			try {
				writer.write(s + "  time = " + datetime);
				writer.newLine();
				writer.flush();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				
			}
		}
	}
}
