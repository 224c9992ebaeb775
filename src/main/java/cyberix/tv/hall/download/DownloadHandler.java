/*
 * Handles the what 1 message that DownloadTask posts after a finished download, and starts
 * installing the carried File on this handler's thread.
 */
package cyberix.tv.hall.download;

import android.os.Handler;
import android.os.Message;

import java.io.File;

final class DownloadHandler extends Handler {
	final DownloadManager manager;

	DownloadHandler(DownloadManager downloadManager) {
		manager = downloadManager;
	}

	public final void handleMessage(Message message) {
		switch (message.what) {
		case 1:
			DownloadManager.installApk(((File) message.obj));
		}
	}
}
