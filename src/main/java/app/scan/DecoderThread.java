/*
 * Runs a looper thread that owns the DecodeHandler doing the image decoding. The constructor
 * builds the hint table: the requested formats, or all 1D, QR and Data Matrix formats when none
 * are given, an optional character set and the result point callback. run creates the handler on
 * this thread and then releases a latch that getHandler waits on, so the thread must be started
 * before getHandler is called or the caller blocks.
 */
package app.scan;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPointCallback;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import allador.link.AllaDorLinkActivityActivity;

/**
 * This thread does all the heavy lifting of decoding the images.
 */
final class DecoderThread extends Thread {

  private final AllaDorLinkActivityActivity activity;
  private final Hashtable hints;
  private final CountDownLatch handlerReady;
  private Handler handler;

  DecoderThread(AllaDorLinkActivityActivity activity, Vector decodeFormats,
                String characterSet, ResultPointCallback resultPointCallback) {
    this.activity = activity;
    handlerReady = new CountDownLatch(1);

    // Capacity 3 matches the most hints added: formats, character set and callback.
    hints = new Hashtable(3);

    // 扫描格式
    Vector decodeFormatsLocal;
    // A null or empty vector means no restriction, so the default set of nine 1D formats plus QR
    // and Data Matrix is used.
    if (decodeFormats == null || decodeFormats.isEmpty()) {
    	decodeFormatsLocal = new Vector();
    	decodeFormatsLocal.addAll(FormatLists.oneDFormats);
    	decodeFormatsLocal.addAll(FormatLists.qrFormats);
    	decodeFormatsLocal.addAll(FormatLists.dataMatrixFormats);
	  } else {
	      decodeFormatsLocal = decodeFormats;
	  }
    hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormatsLocal);

    if (characterSet != null) {
      hints.put(DecodeHintType.CHARACTER_SET, characterSet);
    }
    
    hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
  }

  /**
   * If the wait is interrupted before run creates the handler, this returns null.
   */
  final Handler getHandler() {
    try {
      handlerReady.await();
    } catch (InterruptedException ie) {
    }
    return handler;
  }

  public final void run() {
    Looper.prepare();
    // The handler is built after Looper.prepare so it binds to this thread's queue.
    handler = new DecodeHandler(activity, hints);
    // Counted down only after the handler exists, so getHandler never returns before it is
    // assigned.
    handlerReady.countDown();
    Looper.loop();
  }

}
