/*
 * Runs dialog commands for ProgressDialogHelper: what 1 builds and shows a new dialog from the
 * owner's activity and stored message, and what 2 cancels and dismisses the current dialog, then
 * clears it.
 */
package cyberix.tv.hall.progress;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

final class ProgressHandler extends Handler {
	final ProgressDialogHelper owner;
	
	ProgressHandler(ProgressDialogHelper progressDialogHelper) {
		this.owner = progressDialogHelper;
	}
	
	public final void handleMessage(Message msg) {
		try {
			switch (msg.what) {
			case 1:
				owner.dialog = new ProgressDialog(owner.activity);
				owner.dialog.setMessage(owner.message);
				owner.dialog.setCanceledOnTouchOutside(false);
				owner.dialog.show();
				break;

			case 2:
				if (owner.dialog != null) {
					owner.dialog.cancel();
					owner.dialog.dismiss();
					owner.dialog = null;
				}
				break;
			}
		} catch (Exception e) {
			// Any error is printed and dropped.
			System.out.println("ProgressShow err " + e.toString());
		}
	}
}
