/*
 * Keeps ApiConfig.gameList in step with packages being installed or removed. A matching entry gets
 * state 1 on install, which is also reported to the GameDetailDialog singleton, or state 2 on
 * removal. Each change goes to HallActivity.updateHaveGames with the entry's list index.
 */
package cyberix.tv.hall.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cyberix.tv.hall.config.ApiConfig;
import cyberix.tv.hall.gamedetail.GameDetailDialog;
import cyberix.tv.hall.log.Logger;
import cyberix.tvjl.hall.activity.HallActivity;

public class InstallBroadCast extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)){
			String pkgName = intent.getDataString();
			Logger.log("broadcast packagename = "+pkgName);
			for(int i=0;i<ApiConfig.gameList.size();i++){
				// The intent's data string is "package:" followed by the package name, hence the
				// prefix. The loop does not stop at a match, so duplicate entries are all updated.
				if(pkgName.equals("package:"+ApiConfig.gameList.get(i).packageName)){
					ApiConfig.gameList.get(i).state = 1;
					GameDetailDialog gameDetail = GameDetailDialog.getInstance(context);
					gameDetail.onPackageInstalled(ApiConfig.gameList.get(i).packageName);
					HallActivity.updateHaveGames(i,true);
				}
			}
			
		}else if(intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)){
			String pkgName = intent.getDataString();
			for(int i=0;i<ApiConfig.gameList.size();i++){
				if(pkgName.equals("package:"+ApiConfig.gameList.get(i).packageName)){
					ApiConfig.gameList.get(i).state = 2;
					HallActivity.updateHaveGames(i,false);
				}
			}
			
		}
	}

}
