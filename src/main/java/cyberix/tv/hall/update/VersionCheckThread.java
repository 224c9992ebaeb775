/*
 * Checks the version off the main thread. The reply is split on spaces into latest version,
 * minimum version and download URL, and a latest version above the local 1.0 posts message 101.
 * Other outcomes call onNoUpdate, except zero versions, which return quietly. The finally block
 * always closes the check dialog.
 */
package cyberix.tv.hall.update;

import cyberix.tv.hall.log.Logger;

/**
 * 版本检查线程, 检查是否有更新
 */
final class VersionCheckThread extends Thread {
	final AppUpdater owner;
	VersionCheckThread(AppUpdater owner) {
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		try {
			String versionInfo = AppUpdater.fetchVersionInfo();
			if (null != versionInfo) {
				String[] infos = versionInfo.split(" ");
				// Needs at least three fields. For example, "1.2 1.0 <url>" gives latest 1.2,
				// minimum 1.0 and the URL; any extra fields are ignored.
				if (2 < infos.length) {
					infos[0] = infos[0].trim();
					infos[1] = infos[1].trim();

					this.owner.latestVersion = infos[0];
					this.owner.minVersion = infos[1];
					
					/** 版本号为0时不处理 */
					if (0 == Float.compare(Float.valueOf(this.owner.latestVersion), 0.0F) 
							|| 0 == Float.compare(Float.valueOf(this.owner.minVersion), 0.0F)) {
						return; // checkDialog is cleaned up in finally
					}

					/** 1.0 为本地版本号 */
					if (null == infos[0] || 0 > Float.compare(1.0F, Float.valueOf(this.owner.latestVersion))) {
						this.owner.forceUpdate = this.owner.isForceUpdate();
						AppUpdater.apkName += this.owner.latestVersion + ".apk";
						/** 准备下载 */
						if (null != infos[2]) {
							this.owner.downloadUrl = infos[2];
							Logger.log("apkUrl = " + this.owner.downloadUrl);
							this.owner.handler.sendEmptyMessage(101); // 显示更新对话框
						}
					} else {
						// onNoUpdate runs on this worker thread, not on the main thread.
						this.owner.listener.onNoUpdate();
					}
				} else {
					this.owner.listener.onNoUpdate();
				}
			} else {
				this.owner.listener.onNoUpdate();
			}
		} catch (Exception e) {
			this.owner.listener.onNoUpdate();
		} finally {
			/** checkDialog 清理 */
			if (null != this.owner.checkDialog) {
				this.owner.checkDialog.cancel();
				this.owner.checkDialog.dismiss();
				this.owner.checkDialog = null;
			}
		}
	}
}
