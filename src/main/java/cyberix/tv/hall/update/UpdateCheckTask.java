/*
 * Runs on the thread started by startDownload and downloads the package from downloadUrl. If an
 * external storage directory can be prepared and has room, resumeDownload continues any partial
 * file with an HTTP Range request. Otherwise downloadToAppFiles writes the whole file into the
 * activity's private files. storageReady records which target was used, and UpdateHandler reads it
 * to find the file on message 2. Each chunk updates owner.progress and posts message 1; I/O
 * failures are only printed.
 */
package cyberix.tv.hall.update;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import cyberix.tv.hall.log.Logger;
import cyberix.tvjl.hall.activity.WelcomeActivity;

/**
 * 下载新版本安装包的任务
 */
final class UpdateCheckTask implements Runnable {
	final AppUpdater owner;
	UpdateCheckTask(AppUpdater owner) {
		this.owner = owner;
	}
	
	/**
	 * 下载点 <br/>
	 * 优先下载到SD卡(断点续传), SD卡不可用或空间不足时下载到应用内部存储 <br/>
	 */
	public final void run() {
		// When this is false, prepareStorage has already posted the matching toast message (3, 4
		// or 5).
		this.owner.storageReady = prepareStorage();
		
		if (this.owner.storageReady) {
			AppUpdater.storageDir = this.owner.paths.directory;
			File externalStorageDirectory = Environment.getExternalStorageDirectory();
			// Free bytes are available blocks times block size; for example, 1000 blocks of 4096
			// bytes give 4,096,000 bytes. If getRemoteFileSize returns 0 or -1, the test always
			// passes.
			StatFs statFs = new StatFs(externalStorageDirectory.getPath());
			/** 文件块大小 */
			long blockSize = statFs.getBlockSize();
			/** 可用大小 */
			if (statFs.getAvailableBlocks() * blockSize >= this.owner.getRemoteFileSize()) {
				resumeDownload();
				return;
			}
			
			// sd卡内存不足
			this.owner.handler.sendEmptyMessage(6);
			// Cleared so that the handler looks for the package in app files, where
			// downloadToAppFiles writes it.
			this.owner.storageReady = false;
		}

		downloadToAppFiles();
	}
	
	/**
	 * 准备SD卡下的下载目录, 失败时发出对应的提示
	 */
	private boolean prepareStorage() {
		this.owner.paths = new UpdatePaths(this.owner);
		UpdatePaths paths = this.owner.paths;
		
		/** 选用哪个目录 */
		String sdStatus = Environment.getExternalStorageState();
		// Tag 1 means mounted, 2 means shared over USB, and 3 covers any other state. A mounted
		// card then becomes 10 when the directory exists or is created, and 20 when creation
		// fails, which reaches the default case.
		int tag = (sdStatus.equals(Environment.MEDIA_MOUNTED) ? 1
				: sdStatus.equals(Environment.MEDIA_SHARED) ? 2 : 3);
		
		if (1 == tag) {
			paths.relativePath = "sdcard" + File.separator;
			paths.directory = new File(paths.relativePath);
			if (!paths.directory.exists() && !paths.directory.mkdirs()) {
				tag = 20; // 目录创建失败
			} else {
				tag = 10; // 目录已准备好
			}
		}
		
		switch (tag) {
		case 2:
			this.owner.handler.sendEmptyMessage(4); // SD卡处于USB状态
			break;
		case 3:
			this.owner.handler.sendEmptyMessage(3); // SD卡不可用
			break;
		case 10:
			return true;
		default:
			this.owner.handler.sendEmptyMessage(5); // 创建文件失败
			break;
		}
		return false;
	}
	
	/**
	 * 下载到应用内部存储
	 */
	private void downloadToAppFiles() {
		try {
			FileOutputStream outputStream = WelcomeActivity.currentActivity.openFileOutput(AppUpdater.apkName, Context.MODE_WORLD_READABLE);
			HttpURLConnection urlConnection = (HttpURLConnection) new URL(this.owner.downloadUrl).openConnection();
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(false);
			urlConnection.setUseCaches(false);
			urlConnection.setRequestProperty("Accept-Encoding", "identity");
			urlConnection.setConnectTimeout(10000);
			urlConnection.setReadTimeout(5000);
			urlConnection.connect();
			// Progress is curPosition over this length. For example, 512,000 of 2,048,000 bytes
			// gives 25.
			int apkSIZE = urlConnection.getContentLength();
			InputStream inputStream = urlConnection.getInputStream();
			byte buf[] = new byte[1024];
			/** 当前已下载长度 */
			int curPosition = 0;
			do {
				int read = inputStream.read(buf);
				if (read < 0) {
					break;
				}
				curPosition += read;
				this.owner.progress = (byte) ((float) curPosition / apkSIZE * 100.0F);
				this.owner.handler.sendEmptyMessage(1);
				outputStream.write(buf, 0, read);
			} while (!this.owner.cancelled);
			outputStream.close();
			inputStream.close();
			if (!this.owner.cancelled) {
				/** 完成后收到安装 */
				this.owner.handler.sendEmptyMessage(2);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 下载到SD卡目录, 从已下载的长度处继续
	 */
	private void resumeDownload() {
		HttpURLConnection urlConnection = null;
		try {
			File apkFile = new File(AppUpdater.storageDir, AppUpdater.apkName);
			// Bytes already on disk become the Range start. File.length is 0 when the file is
			// absent.
			int downloaded = (int) apkFile.length();
			urlConnection = (HttpURLConnection) new URL(this.owner.downloadUrl).openConnection();
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(false);
			urlConnection.setUseCaches(false);
			urlConnection.setRequestProperty("Accept-Encoding", "identity");
			urlConnection.setRequestProperty("Range", "bytes=" + downloaded + "-");
			urlConnection.setConnectTimeout(10000);
			urlConnection.setReadTimeout(5000);
			urlConnection.connect();
			Logger.log("responseCode = " + urlConnection.getResponseCode());
			// 200: the server ignored the range and sends the whole file, written from its start
			if (HttpURLConnection.HTTP_OK == urlConnection.getResponseCode()) {
				downloaded = 0;
			}
			// On a 206 reply this length counts only the remaining bytes, so progress divides by
			// apkSIZE + downloaded. With 1,000,000 bytes on disk and 3,000,000 left, after 500,000
			// more it shows 1,500,000 / 4,000,000, truncated to 37.
			int apkSIZE = urlConnection.getContentLength();
			Logger.log("apk length = " + apkSIZE);
			// 416: the range starts at the file's end, so the file on disk is whole and nothing is read
			if (416 != urlConnection.getResponseCode()) {
				InputStream inputStream = urlConnection.getInputStream();
				// Mode rwd writes each chunk to the device synchronously. Seeking to downloaded
				// appends after the existing bytes, or writes from 0 after a 200.
				RandomAccessFile outputFile = new RandomAccessFile(apkFile, "rwd");
				outputFile.seek(downloaded);
				byte buf[] = new byte[1024];
				/** 当前已下载长度 */
				int curPosition = downloaded;
				do {
					int read = inputStream.read(buf);
					if (read < 0) {
						break;
					}
					curPosition += read;
					this.owner.progress = (byte) ((float) curPosition / (apkSIZE + downloaded) * 100.0F);
					this.owner.handler.sendEmptyMessage(1);
					outputFile.write(buf, 0, read);
				} while (!this.owner.cancelled);
				outputFile.close();
				inputStream.close();
			}
			if (!this.owner.cancelled) {
				/** 完成后收到安装 */
				this.owner.handler.sendEmptyMessage(2);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
	}
}
