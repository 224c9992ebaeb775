/*
 * Handles the download dialog's Cancel button. It closes the dialog, sets cancelled so the
 * download loop stops, and exits the app when the update is forced.
 */
package cyberix.tv.hall.update;

import android.content.DialogInterface;

/** 下载时的取消 */
final class CancelDownloadListener implements DialogInterface.OnClickListener {
	final AppUpdater owner;
	
	CancelDownloadListener(AppUpdater owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.owner.progressDialog.dismiss();
		this.owner.cancelled = true;
		
		if (this.owner.forceUpdate) {
			this.owner.exitApp();
		}
	}
}
