/*
 * Downloads one APK for DownloadManager, resuming from the bytes already on disk through an HTTP
 * Range request and reporting each state change through notifyState. On success it drops its id
 * from both manager maps, makes the file readable and posts a what 1 message so DownloadHandler
 * installs it. On any exception it drops the id and reports state 5. The paused flag is flipped by
 * startDownload and polled by the write loop.
 */
package cyberix.tv.hall.download;

import android.os.Message;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import cyberix.tv.hall.model.DownloadFile;
import cyberix.tv.hall.log.Logger;
import cyberix.tv.hall.update.StorageUtils;

final class DownloadTask implements Runnable {
	private int downloadId;
	
	private boolean running = false;
	boolean paused = false;
	final DownloadManager manager;
	
	public DownloadTask(DownloadManager downloadManager,int downloadID) {
		manager = downloadManager;
		running = true;
		downloadId = downloadID;
	}

	private void notifyState(DownloadFile downloadFile) {
		Logger.log("cur_id = " + manager.currentId + "downloadFile.id = "+ downloadFile.id + " downloadFile.state = " +downloadFile.state);
		if (manager.progressHandler != null) {
			Message msg = manager.progressHandler.obtainMessage();
			msg.obj = downloadFile;
			msg.sendToTarget();
		}
		if (manager.currentId == downloadFile.id) {
			if(manager.listHandler != null){
				Message msg = manager.listHandler.obtainMessage();
				msg.obj = downloadFile;
				msg.sendToTarget();
			}
		}
	}

	public final void run() {
		DownloadFile downloadFile = (DownloadFile)manager.downloadFiles.get(downloadId);
		try {
			Logger.log("downAPK url = "+ downloadFile.url);
			// The version is part of the file name, so a newer version starts its own file rather
			// than appending to an older version's bytes.
			String apkPath = StorageUtils.basePath + downloadFile.fileName+"_"+downloadFile.version+".apk";
			Logger.log("apkFile = "+apkPath);
			File apkFile = new File(apkPath);
			// A missing file has length 0, which gives the header bytes=0- and a full download.
			int saveFileLength = (int) apkFile.length();
			Logger.log("saveFileLength = "+saveFileLength);
			URL url = new URL(downloadFile.url);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.setDoOutput(false);
			connection.setUseCaches(false);
			connection.setRequestProperty("Accept-Encoding", "identity");
			// resume from what is already on disk
			connection.setRequestProperty("Range", "bytes=" + saveFileLength	+ "-");
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(5000);
			connection.connect();
			// 200: the server ignored the range and sends the whole file, written from its start
			if (HttpURLConnection.HTTP_OK == connection.getResponseCode()) {
				saveFileLength = 0;
			}
			downloadFile.state = 3;
			notifyState(downloadFile);
			// For a ranged reply this counts only the remaining bytes, which is why the progress
			// calculation adds saveFileLength back.
			int fileSize = connection.getContentLength();
			Logger.log("文件大小是:" + fileSize);
			// 416: the range starts at the file's end, so the file on disk is whole and nothing is read
			if (416 != connection.getResponseCode()) {
				InputStream is = connection.getInputStream();
				RandomAccessFile output = new RandomAccessFile(apkFile, "rwd");
				output.seek(saveFileLength);
				byte buffer[] = new byte[1024];
				int length = -1;
				int count = saveFileLength;
				while ((length = is.read(buffer)) >= 0) {
					count += length;
					// Example: 4000 bytes are saved and 6000 are returned; after 3000 more bytes,
					// count is 7000 and progress is 7000 / 10000 * 100 = 70.
					downloadFile.progress = (int)(count*1.0f/(fileSize+saveFileLength)*100);
					downloadFile.state = 4;
					notifyState(downloadFile);
					output.write(buffer, 0, length);
					// Checked after each buffer is written. While paused, the loop reports state 7
					// once a second and leaves the connection open.
					while(paused){
						downloadFile.state = 7;
						notifyState(downloadFile);
						try {
							Thread.sleep(1000L);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					if(running == false){
						break;
					}
				}
				output.close();
				is.close();
			}
			if(running == true){
				manager.downloadFiles.remove(downloadFile.id);
				downloadFile.progress = 100;
				manager.tasks.remove(downloadFile.id);
				downloadFile.state = 8;
				notifyState(downloadFile);
				Logger.log("ApkFile.getPath() = " + apkFile.getPath());
				// Makes the file world-readable so another process can open it for installing.
				Runtime.getRuntime().exec("chmod 644 " + apkFile.getPath());
				Thread.sleep(1000L);
				Logger.log("installapk-file");
				Message msg = new Message();
				msg.what = 1;
				msg.obj = apkFile;
				manager.handler.sendMessage(msg);
			}else{
				downloadFile.state = 7;
				notifyState(downloadFile);
			}
		} catch (Exception e) {
			// Removing the id from both maps lets a later startDownload submit a fresh task, which
			// resumes from the partial file.
			manager.downloadFiles.remove(downloadFile.id);
			manager.tasks.remove(downloadFile.id);
			downloadFile.state = 5;
			notifyState(downloadFile);
			Logger.log("downAPK ERR:" + e.toString());
		}
	}
}
