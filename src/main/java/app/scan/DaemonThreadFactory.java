/*
 * Used by InactivityTimer's single-thread executor; daemon threads do not keep the JVM from
 * exiting.
 */
package app.scan;

import java.util.concurrent.ThreadFactory;

/**
 * A thread factory that marks the new threads as daemon threads.
 */
final class DaemonThreadFactory implements ThreadFactory {

  public final Thread newThread(Runnable runnable) {
    Thread result = new Thread(runnable);
    result.setDaemon(true);
    return result;
  }

}
