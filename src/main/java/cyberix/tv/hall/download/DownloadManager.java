/*
 * Process-wide singleton that runs APK downloads on a pool of ten threads, one DownloadTask per
 * DownloadFile id. While a download is active, downloadFiles maps its id to the file and tasks
 * maps it to the task; a task removes its id from both when it finishes or fails. Progress goes to
 * progressHandler for every download and to listHandler only for the id set through setCurrentId.
 * Finished files are installed through DownloadHandler.
 */
package cyberix.tv.hall.download;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cyberix.tv.hall.model.DownloadFile;
import cyberix.tv.hall.log.Logger;
import cyberix.tvjl.hall.activity.HallActivity;

public final class DownloadManager {
	ConcurrentHashMap downloadFiles = new ConcurrentHashMap();
	ConcurrentHashMap tasks = new ConcurrentHashMap();
	Handler listHandler;
	Handler progressHandler;
	int currentId;
	private static DownloadManager instance;
	Handler handler;
	private static final Object lock = new Object();
	private ExecutorService executor;

	private DownloadManager() {
		try {
			// A Handler binds to the Looper of the constructing thread, and its constructor throws
			// on a thread without one, which leaves handler null.
			handler = new DownloadHandler(this);
		} catch (Exception e) {
		}
		executor = Executors.newFixedThreadPool(10);
	}
	 
	public static DownloadManager getInstance() {
		if (instance == null) {
			synchronized (lock) {
				instance = new DownloadManager();
			}
			return instance;
		} else {
			return instance;
		}
	}

	/**
	 * Does nothing when the file is missing. Otherwise it asks the system, through HallActivity's
	 * activity instance, to open the file as a package archive.
	 */
	public static void installApk(File file) {
		Logger.log("installapk-file--22");
		if (file.exists()) {
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			HallActivity.hallActivity.startActivity(intent);
		}
	}

	public final void setCurrentId(int id){
		currentId = id;
	}
	public final void setProgressHandler(Handler progressHandler) {
		this.progressHandler = progressHandler;
	}

	public final void startDownload(DownloadFile downloadFile) {
		if (!downloadFiles.containsKey(downloadFile.id)
				&& !tasks.containsKey(downloadFile.id)) {
			Logger.log("no contain filename = " + downloadFile.fileName
					+ "file.downloadID = " + downloadFile.id);
			downloadFiles.put(downloadFile.id, downloadFile);
			DownloadTask task = new DownloadTask(this, downloadFile.id);
			tasks.put(downloadFile.id, task);
			executor.submit(task);
		} else {
			// already queued: toggle pause
			Logger.log("contain filename = " + downloadFile.fileName);
			DownloadTask task = (DownloadTask)tasks.get(downloadFile.id);
			task.paused = !task.paused;
		}
	}

	public final void setListHandler(Handler listHandler) {
		this.listHandler = listHandler;
	}
}
