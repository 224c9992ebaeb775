/*
 * Hands control to WelcomeHandler by posting message 1 when the intro animation ends; start and
 * repeat events are ignored.
 */
package cyberix.tvjl.hall.activity;

import android.view.animation.Animation;

final class WelcomeAnimationListener implements Animation.AnimationListener {

    final WelcomeActivity welcomeActivity;

    WelcomeAnimationListener(WelcomeActivity welcomeActivity) {
        this.welcomeActivity = welcomeActivity;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        welcomeActivity.handler.sendEmptyMessage(1);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
