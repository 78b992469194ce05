/*
 * Closes the activity after five minutes with no activity. Only one FinishListener task is pending
 * at a time: each resetTimer cancels it and schedules a fresh 300-second countdown. stop cancels
 * the task and shuts the executor down, after which resetTimer must not be called.
 */
package app.scan;

import android.app.Activity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Finishes a Activity after a period of inactivity.
 */
public final class InactivityTimer {

  private final Activity activity;
  private final ScheduledExecutorService executor;
  private ScheduledFuture task = null;

  public InactivityTimer(Activity activity) {
    this.activity = activity;
    executor = Executors.newSingleThreadScheduledExecutor(new DaemonThreadFactory());
    resetTimer();
  }

  private void cancelPending() {
    if (task != null) {
      // cancel(true) also interrupts the task if it is already running.
      task.cancel(true);
      task = null;
    }
  }

  public final void resetTimer() {
    cancelPending();
    // 5 * 60 gives 300 seconds before the activity is finished.
    task = executor.schedule(new FinishListener(activity), 5 * 60, TimeUnit.SECONDS);
  }

  public final void stop() {
    cancelPending();
    executor.shutdown();
  }

}
