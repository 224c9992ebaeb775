/*
 * Feeds a grid of GameItem cells, each showing an icon and a name, and reuses recycled cell views
 * through a ViewHolder kept in the view's tag. Building the adapter also registers a
 * GameListHandler as the progress handler of the DownloadManager singleton, so download progress
 * messages go to that handler.
 */
package cyberix.tv.hall.adapter;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import java.util.List;

import cyberix.tv.hall.model.GameItem;
import cyberix.tv.hall.config.ScreenSize;
import cyberix.tv.hall.download.DownloadManager;
import cyberix.tv.hall.image.ImageDisplay;
import cyberix.tvjl.hall.R;
import cyberix.tvjl.hall.activity.HallActivity;

public final class GameGridAdapter extends BaseAdapter implements OnFocusChangeListener {

	private List games;
	private Activity context;
	/**
	 * Created with the field, so the Handler binds to the Looper of the thread that constructs the
	 * adapter.
	 */
	private Handler handler = new GameListHandler(this);
	private DownloadManager downloadManager;

	public GameGridAdapter(Activity context, List games) {
		this.context = context;
		this.games = games;
		downloadManager = DownloadManager.getInstance();
		// Replaces any progress handler set before, so the most recently built adapter receives
		// every progress message.
		downloadManager.setProgressHandler(handler);
	}

	public final int getCount() {
		return games.size();
	}

	public final Object getItem(int position) {
		return games.get(position);
	}

	public final long getItemId(int position) {
		// Ids are list positions, not game ids.
		return position;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.allgame_item, null);
			vh = new ViewHolder();
			vh.bgImage = (ImageView) convertView.findViewById(R.id.game_bg);
			vh.logoImage = (ImageView) convertView.findViewById(R.id.game_logo);
			vh.nameText = (TextView) convertView.findViewById(R.id.game_name);
			LayoutParams layP = (LayoutParams) vh.logoImage.getLayoutParams();
			// Fixed sizes are multiplied by ScreenSize.scale; with a scale of 1.5 the logo becomes
			// 186 by 186 and the background 195 by 225.
			layP.width = (int) (124 * ScreenSize.scale);
			layP.height = (int) (124 * ScreenSize.scale);
			vh.logoImage.setLayoutParams(layP);

			// background params are resized in place
			LayoutParams bgLayP = (LayoutParams) vh.bgImage.getLayoutParams();
			bgLayP.width = (int) (130 * ScreenSize.scale);
			bgLayP.height = (int) (150 * ScreenSize.scale);
			vh.logoImage.setLayoutParams(layP);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		// Both branches set the image and the text, so a recycled cell never keeps the previous
		// game's icon or name. The game whose id matches HallActivity.waitingGameId shows the wait
		// icon and an empty name.
		if(((GameItem)games.get(position)).id != HallActivity.waitingGameId){
			ImageDisplay.displayImage(((GameItem)games.get(position)).iconUrl, vh.logoImage);
			vh.nameText.setText(((GameItem)games.get(position)).name);
		}else{
			vh.logoImage.setImageResource(R.drawable.wait_icon);
			vh.nameText.setText("");
		}
		return convertView;
	}

	public final void onFocusChange(View v, boolean hasFocus) {
	}

}
