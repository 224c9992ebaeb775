/*
 * Background poll that checks the welcome activity's dataLoaded flag once a second, up to five
 * times, and posts message 2 to its handler as soon as the flag is set.
 */
package cyberix.tvjl.hall.activity;

import cyberix.tv.hall.log.Logger;

final class WaitForIconsThread extends Thread {

    final WelcomeActivity welcomeActivity;

    WaitForIconsThread(WelcomeActivity welcomeActivity) {
        this.welcomeActivity = welcomeActivity;
    }

    @Override
    public final void run() {

        // After five failed checks, roughly five seconds, the thread just ends and nothing is
        // posted.
        for (int count = 0; count < 5; count++) {
            Logger.log("waitDownLaodIcon--count=" + count);
            if (welcomeActivity.dataLoaded) {
                welcomeActivity.handler.sendEmptyMessage(2);
                break;
            }
            try {
                sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
