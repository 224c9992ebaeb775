/*
 * Colours the detail dialog's description text yellow while the description scroll area holds
 * focus, and white again when focus leaves, so remote-control users can see where they are.
 */
package cyberix.tv.hall.gamedetail;

import android.graphics.Color;
import android.view.View;

import cyberix.tv.hall.log.Logger;

/**
 * 游戏描述焦点监听器
 */
final class DescFocusListener implements View.OnFocusChangeListener {
	
	DescFocusListener(GameDetailDialog dialog) {
		super();
		this.dialog = dialog;
	}

	private final GameDetailDialog dialog;

	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		Logger.log("desc onFocusChange--hasFocus=" + hasFocus);
		if (hasFocus) {
			this.dialog.detailText.setTextColor(Color.YELLOW);
		} else {
			this.dialog.detailText.setTextColor(Color.WHITE);
		}

	}
}
