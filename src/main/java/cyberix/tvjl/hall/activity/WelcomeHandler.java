/*
 * Main-thread state machine for the welcome screen, driven by message codes: 1 after the
 * animation, 3 to load data, 2 to open the hall. Code 1 leads to 3 either through the update
 * callback or directly, and 3 starts the thread that later posts 2.
 */
package cyberix.tvjl.hall.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import cyberix.tv.hall.log.Logger;
import cyberix.tv.hall.progress.ProgressDialogHelper;
import cyberix.tv.hall.update.AppUpdater;

final class WelcomeHandler extends Handler {
    final WelcomeActivity welcomeActivity;

    WelcomeHandler(WelcomeActivity welcomeActivity) {
        this.welcomeActivity = welcomeActivity;
    }

    @Override
    public final void handleMessage(Message msg) {
        Logger.log("welcome -- handler--msg.what=" + msg.what);
        switch (msg.what) {
            case 1:
                // With updates on, what happens next depends on which UpdateCallback method
                // AppUpdater calls on the activity; onNoUpdate is the one that posts 3.
                if (welcomeActivity.needUpdate) {
                    AppUpdater updater = new AppUpdater();
                    updater.setCallback(welcomeActivity);
                    updater.checkUpdate();
                } else {
                    welcomeActivity.onNoUpdate();
                }
                break;

            case 2:
                ProgressDialogHelper.getInstance(welcomeActivity).hide();

                Intent i_hall = new Intent(welcomeActivity, HallActivity.class);
                welcomeActivity.startActivity(i_hall);
                // Finishing removes the welcome screen from the back stack, so pressing back in
                // the hall does not return here.
                welcomeActivity.finish();
                break;
            case 3:
                // initGameInfo blocks this thread while the progress dialog shows. waitForIcons
                // starts even when loading failed, and in that case it never posts 2.
                ProgressDialogHelper.getInstance(welcomeActivity).show("正在初始化本地信息,请稍候…");
                WelcomeActivity.initGameInfo(welcomeActivity);
                welcomeActivity.waitForIcons();
                break;
        }
    }
}
