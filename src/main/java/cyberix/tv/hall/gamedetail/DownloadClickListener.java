/*
 * Handles a click on the dialog's download button: it first tries to launch the shown game by its
 * package name and closes the dialog if that works; otherwise it builds a download task from the
 * game and hands it to the dialog's download manager.
 */
package cyberix.tv.hall.gamedetail;

import android.view.View;

import cyberix.tv.hall.model.DownloadFile;
import cyberix.tv.hall.log.Logger;
import cyberix.tv.hall.update.NetUtils;

/**
 * 下载游戏监听器
 */
final class DownloadClickListener implements View.OnClickListener {

	DownloadClickListener(GameDetailDialog dialog) {
		super();
		this.dialog = dialog;
	}

	private final GameDetailDialog dialog;

	@Override
	public final void onClick(View v) {
		Logger.log("download--点击下载");

		// 验证游戏状态，如果是安装完成状态，则启动游戏

		if (NetUtils.launchApp(this.dialog.context, this.dialog.game.packageName)) {
			
			// The dialog closes only after a successful launch, and no download is queued in that
			// case.
			this.dialog.dismiss();
		} else {
			Logger.log("download--进入下载项");
			DownloadFile task = new DownloadFile();
			task.id = this.dialog.game.id;
			task.url = this.dialog.game.url;
			Logger.log("apkUrl = " + task.url);
			// The package name, not a name taken from the URL, becomes the download's file name.
			task.fileName = this.dialog.game.packageName;
			task.version = this.dialog.game.version;
			this.dialog.downloadManager.startDownload(task);
		}
		Logger.log("download--进入下载项222");

	}

}
