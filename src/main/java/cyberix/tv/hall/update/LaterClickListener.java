/*
 * Handles the update dialog's Later button. It closes the dialog and, when the update is forced,
 * exits through exitApp.
 */
package cyberix.tv.hall.update;

import android.content.DialogInterface;

/** 稍后再说的点击响应 */
final class LaterClickListener implements DialogInterface.OnClickListener {
	final AppUpdater owner;
	
	LaterClickListener(AppUpdater owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		
		if (this.owner.forceUpdate) {
			this.owner.exitApp();
		}
	}
}
