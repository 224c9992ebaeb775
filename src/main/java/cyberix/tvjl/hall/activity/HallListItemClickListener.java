/*
 * Click handler for the list built from hot game ids: it reads ApiConfig.hallList at the page
 * offset of hotGameListener and opens the detail dialog for that game.
 */
package cyberix.tvjl.hall.activity;

import android.view.View;
import android.widget.AdapterView;

import cyberix.tv.hall.config.ApiConfig;
import cyberix.tv.hall.gamedetail.GameDetailDialog;

final class HallListItemClickListener implements AdapterView.OnItemClickListener {

	final HallActivity hallActivity;

	HallListItemClickListener(HallActivity hallActivity) {
		this.hallActivity = hallActivity;
	}

	@Override
	public final void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		// Page 0, position 4 reads entry 4, and page 1, position 0 reads entry 5. Ids equal to
		// waitingGameId are skipped.
		if (ApiConfig.hallList.get(hallActivity.hotGameListener.getPage() * 5 + position).id != HallActivity.waitingGameId) {
			GameDetailDialog.getInstance(hallActivity).showGame(
					ApiConfig.hallList.get(hallActivity.hotGameListener
							.getPage() * 5 + position));
		}
	}
}
