/*
 * Dialog button handler that dismisses the dialog and then finishes the welcome activity it was
 * given, which ends the start-up screen.
 */
package cyberix.tvjl.hall.activity;

import android.content.DialogInterface;

final class ExitDialogClickListener implements DialogInterface.OnClickListener {

    final WelcomeActivity welcomeActivity;

    ExitDialogClickListener(WelcomeActivity welcomeActivity) {
        this.welcomeActivity = welcomeActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        welcomeActivity.finish();
    }
}
