/*
 * Click handler that maps a clicked cell to an entry of HallActivity.haveGames, paged by
 * haveGameListener, and shows that game's detail dialog.
 */
package cyberix.tvjl.hall.activity;

import android.view.View;
import android.widget.AdapterView;

import cyberix.tv.hall.gamedetail.GameDetailDialog;

final class HallHotItemClickListener implements AdapterView.OnItemClickListener {

	final HallActivity hallActivity;

	HallHotItemClickListener(HallActivity hallActivity) {
		this.hallActivity = hallActivity;
	}

	@Override
	public final void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {

		// Five cells per page, so page 1, position 0 reads entry 5. Entries whose id equals
		// waitingGameId open nothing.
		if (HallActivity.haveGames.get(HallActivity.haveGameListener.getPage() * 5
				+ position).id != HallActivity.waitingGameId) {
			GameDetailDialog.getInstance(hallActivity).showGame(
					HallActivity.haveGames.get(HallActivity.haveGameListener
							.getPage() * 5 + position));
		}
	}
}
