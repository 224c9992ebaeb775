/*
 * Redraws the detail dialog's download button and label from download messages. Each message
 * carries a DownloadFile whose state picks a drawable and a string resource. The downloading and
 * ready-to-install states also push the task's progress into the progress view. The cases mirror
 * the switch in GameDetailDialog.showGame, so a change to one belongs in the other.
 */
package cyberix.tv.hall.gamedetail;

import android.os.Handler;
import android.os.Message;

import cyberix.tv.hall.model.DownloadFile;
import cyberix.tv.hall.log.Logger;
import cyberix.tvjl.hall.R;

//游戏详情消息处理器
final class GameDetailHandler extends Handler {

	GameDetailHandler(GameDetailDialog dialog) {
		super();
		this.dialog = dialog;
	}
	
	/**
	 * The dialog whose views get updated; its constructor has already looked those views up before
	 * this handler can receive messages.
	 */
	private final GameDetailDialog dialog;

	/**
	 * 接受消息，并对其相应的展现逻辑进行处理
	 */
	@Override
	public final void handleMessage(Message msg) {
		Logger.log("GameDetailView ");
		// msg.obj must be a DownloadFile; any other object throws a ClassCastException here.
		DownloadFile task = (DownloadFile) msg.obj;
		// The task's id is never compared with the shown game, so any message delivered here
		// redraws the button. States 3 and 8 leave the drawable unchanged, and any value not
		// listed does nothing.
		switch (task.state) {
		case 1: // 已安装
			this.dialog.downloadProgress.setBackgroundResource(R.drawable.start_game);
			this.dialog.downloadText.setText(this.dialog.context.getString(R.string.installed));
			break;
		case 2: // 未安装
			this.dialog.downloadProgress.setBackgroundResource(R.drawable.download);
			this.dialog.downloadText.setText(this.dialog.context
					.getString(R.string.uninstalled));
			break;
		case 3: // 准备下载
			this.dialog.downloadText
					.setText(this.dialog.context.getString(R.string.pre_download));
			break;
		case 4: // 下载中
			this.dialog.downloadProgress
					.setBackgroundResource(R.drawable.download_per);
			this.dialog.downloadProgress.setProgress(task.progress);
			this.dialog.downloadProgress.refresh();
			this.dialog.downloadText.setText(this.dialog.context.getString(R.string.downloading));
			break;
		case 5: // 下载失败
			this.dialog.downloadProgress.setBackgroundResource(R.drawable.download);
			this.dialog.downloadText.setText(this.dialog.context
					.getString(R.string.download_failed));
			break;
		case 6: // 等待下载
			this.dialog.downloadProgress.setBackgroundResource(R.drawable.download);
			this.dialog.downloadText
					.setText(this.dialog.context.getString(R.string.download_wait));
			break;
		case 7: // 下载已停止
			this.dialog.downloadProgress
					.setBackgroundResource(R.drawable.stop_download);
			this.dialog.downloadText
					.setText(this.dialog.context.getString(R.string.download_stop));
			break;
		case 8: // 下载完成，准备安装
			this.dialog.downloadProgress.setProgress(task.progress);
			this.dialog.downloadProgress.refresh();
			this.dialog.downloadText.setText(this.dialog.context.getString(R.string.pre_install));
			break;
		default:
			break;
		}
	}
}
