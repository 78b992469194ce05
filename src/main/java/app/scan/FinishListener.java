/*
 * InactivityTimer schedules this as a Runnable to end the activity after inactivity, and the
 * dialog callbacks let the same object close it when a dialog is dismissed or answered.
 */
package app.scan;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Finishes the given activity when a dialog is cancelled or clicked, or when run.
 */
public final class FinishListener implements DialogInterface.OnCancelListener,
                                             DialogInterface.OnClickListener,
    Runnable {

  private final Activity activity;

  public FinishListener(Activity activity) {
    this.activity = activity;
  }

  public final void onCancel(DialogInterface dialogInterface) {
    activity.finish();
  }

  public final void onClick(DialogInterface dialogInterface, int i) {
    activity.finish();
  }

  public final void run() {
    activity.finish();
  }

}
