/*
 * Draws the focus frame drawable behind the download button's container while the button is
 * focused. It clears the frame when focus leaves, because passing 0 to setBackgroundResource
 * removes the background.
 */
package cyberix.tv.hall.gamedetail;

import android.view.View;

import cyberix.tv.hall.log.Logger;
import cyberix.tvjl.hall.R;

final class DownloadFocusListener implements View.OnFocusChangeListener {

	DownloadFocusListener(GameDetailDialog dialog) {
		super();
		this.dialog = dialog;
	}

	private final GameDetailDialog dialog;

	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		Logger.log("downloadPart onFocusChange--hasFocus=" + hasFocus);

		if (hasFocus) {
			this.dialog.downloadLayout.setBackgroundResource(R.drawable.kuang);
		} else {
			this.dialog.downloadLayout.setBackgroundResource(0);
		}
	}
}
