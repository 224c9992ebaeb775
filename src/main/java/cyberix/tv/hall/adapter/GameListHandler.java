/*
 * Handler that GameGridAdapter registers for download progress; it keeps its adapter and ignores
 * each message.
 */
package cyberix.tv.hall.adapter;

import android.os.Handler;
import android.os.Message;

final class GameListHandler extends Handler {
	final GameGridAdapter owner;

	GameListHandler(GameGridAdapter adapter) {
		owner = adapter;
	}

	public final void handleMessage(Message message) {
	}
}
