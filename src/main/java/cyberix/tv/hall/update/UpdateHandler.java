/*
 * Turns the integer messages posted by worker threads into UI work on AppUpdater's Looper. Message
 * 101 shows the update dialog, 100 starts a download, 1 moves the progress bar and 2 installs the
 * package. Messages 50 and 3 to 6 show toasts, and unknown codes are ignored.
 */
package cyberix.tv.hall.update;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import cyberix.tv.hall.log.Logger;
import cyberix.tvjl.hall.activity.WelcomeActivity;

/**
 * 更新主要的消息分发处理
 */
final class UpdateHandler extends Handler {
	final AppUpdater owner;
	UpdateHandler(AppUpdater owner) {
		this.owner = owner;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 101: // 显示更新对话框
			this.owner.showUpdateDialog();
			break;
		case 100: // 开始下载
			this.owner.beginDownload();
			break;
		case 50: // 必须更新, 关闭应用
			Logger.log("CLOSE_APP");
			Toast.makeText(WelcomeActivity.currentActivity, 
					"本地版本号低于当前最低版本号," +
					"必须更新客户端", Toast.LENGTH_LONG).show();
			break;
		case 1: // 下载进度
			this.owner.progressDialog.setProgress(this.owner.progress);
			break;
		case 2: // 下载完成, 安装
			if (this.owner.progressDialog != null) {
				this.owner.progressDialog.dismiss();
				this.owner.progressDialog = null;
			}

			// storageReady tells where UpdateCheckTask wrote the package: the external storage
			// directory or the activity's files directory.
			if (this.owner.storageReady) {
				File apkFile = new File(AppUpdater.storageDir, AppUpdater.apkName);
				if (!apkFile.exists()) {
					break;
				}
				try {
					// chmod 644 runs as a separate process, and exec returns at once. The
					// one-second sleep blocks this handler's thread before the install intent is
					// sent.
					Runtime.getRuntime().exec("chmod 644 " + apkFile.getPath());
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
				WelcomeActivity.currentActivity.startActivity(intent);
			} else {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				intent.setDataAndType(Uri.parse("file://" 
						+ WelcomeActivity.currentActivity.getFilesDir().getAbsolutePath() + "/" + AppUpdater.apkName),  
						"application/vnd.android.package-archive");
				WelcomeActivity.currentActivity.startActivity(intent);
			}
			
			// A forced update closes the app after handing the package to the installer.
			if (this.owner.forceUpdate) {
				this.owner.exitApp();
			}
			break;
		case 3:
			Toast.makeText(WelcomeActivity.currentActivity, "SD卡处于不可用状态", Toast.LENGTH_LONG).show();
			break;
		case 4:
			Toast.makeText(WelcomeActivity.currentActivity, "SD卡处于USB打开状态,不可用", Toast.LENGTH_LONG).show();
			break;
		case 5:
			Toast.makeText(WelcomeActivity.currentActivity, "创建文件失败", Toast.LENGTH_LONG).show();
			break;
		case 6:
			Toast.makeText(WelcomeActivity.currentActivity, "SD卡可用空间不足", Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		}
	}
}
