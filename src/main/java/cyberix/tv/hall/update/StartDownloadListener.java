/*
 * Handles the Update Now button. It closes the update dialog, then startDownload shows the
 * progress dialog and starts the download thread.
 */
package cyberix.tv.hall.update;

import android.content.DialogInterface;

/** 立即更新按钮的事件, 开始下载任务 */
final class StartDownloadListener implements DialogInterface.OnClickListener {
	final AppUpdater owner;
	
	StartDownloadListener(AppUpdater owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		this.owner.startDownload();
	}
}
