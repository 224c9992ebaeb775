/*
 * Process-wide holder for one progress dialog; show and hide post messages to ProgressHandler,
 * which does the dialog work on its Looper thread.
 */
package cyberix.tv.hall.progress;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;

public final class ProgressDialogHelper {
	private static ProgressDialogHelper instance = null;
	private Handler handler = null;
	
	ProgressDialog dialog;
	Activity activity;
	String message;
	
	public ProgressDialogHelper(){
		// The handler binds to the calling thread's Looper, so the first getInstance call must
		// come from a thread that has one.
		handler = 	new ProgressHandler(this);
	}
	
	public static synchronized ProgressDialogHelper getInstance(Activity activity){
		if (instance != null) {
			instance.activity = activity;
			return instance;
		}
		
		instance = new ProgressDialogHelper();
		instance.activity = activity;
		return instance;
	}
	
	public final void hide(){
		handler.sendEmptyMessage(2);
	}
	
	public final void show(String message){
		handler.sendEmptyMessage(2);
		this.message = message;
		handler.sendEmptyMessage(1);
	}
}
