/*
 * Drives scanning from the main thread. The constructor starts the decoder thread and the preview
 * and asks for the first frame, and replies from the decoder then keep the loop going. A failed
 * frame leads to a request for the next frame only while the state is PREVIEW and scanning is
 * enabled. A success pauses scanning and hands the result and its thumbnail to the activity, and
 * restart_preview starts another round. Auto-focus messages ask the camera to focus again, and
 * quit stops the preview and the decoder thread and drops replies still queued.
 */
package app.scan;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.Result;

import java.util.Vector;

import allador.link.AllaDorLinkActivityActivity;
import allador.link.R;
import camera.CameraManager;
import view.ViewfinderResultCallback;

/**
 * Runs the scan on the main thread: starts the decoder thread and the preview, asks the camera
 * for frames and focus, and passes each decoded barcode to the activity.
 */
public final class CaptureHandler extends Handler {

  static final String BARCODE_BITMAP = "barcode_bitmap";

  private final AllaDorLinkActivityActivity activity;
  private final DecoderThread decoderThread;
  private ScanState state;

  public CaptureHandler(AllaDorLinkActivityActivity activity, Vector decodeFormats,
                        String characterSet) {
    this.activity = activity;
    decoderThread = new DecoderThread(activity, decodeFormats, characterSet,
        new ViewfinderResultCallback(activity.getViewfinder()));
    decoderThread.start();
    // SUCCESS here lets restartPreviewAndDecode pass its guard. startPreview must come before it,
    // because requestPreviewFrame does nothing unless the camera is previewing.
    state = ScanState.SUCCESS;
    CameraManager.get().startPreview();
    restartPreviewAndDecode();
    if (AllaDorLinkActivityActivity.isAutoFocus()) {
      CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
    }
  }

  public void handleMessage(Message message) {
    if (message.what == R.id.auto_focus) {
      CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
    } else if (message.what == R.id.restart_preview) {
      restartPreviewAndDecode();
    } else if (message.what == R.id.decode_succeeded) {
      state = ScanState.SUCCESS;
      AllaDorLinkActivityActivity.pauseScanning();
      Bitmap barcode = (Bitmap) message.getData().getParcelable(BARCODE_BITMAP);
      activity.handleDecodeResult((Result) message.obj, barcode);
    } else if (message.what == R.id.decode_failed && state == ScanState.PREVIEW
        && AllaDorLinkActivityActivity.isScanEnabled()) {
      CameraManager.get().requestPreviewFrame(decoderThread.getHandler(), R.id.decode);
    }
  }

  public void quit() {
    // DONE is set first, so a decode_failed that arrives later asks for no frame.
    state = ScanState.DONE;
    CameraManager.get().stopPreview();
    Message.obtain(decoderThread.getHandler(), R.id.quit).sendToTarget();
    try {
      // Waits for the decoder to end, so any reply it posted before stopping is already queued and
      // the removeMessages calls below drop it.
      decoderThread.join();
    } catch (InterruptedException e) {
      // Leaves the decoder to end on its own.
    }
    removeMessages(R.id.decode_succeeded);
    removeMessages(R.id.decode_failed);
  }

  private void restartPreviewAndDecode() {
    if (state == ScanState.SUCCESS) {
      state = ScanState.PREVIEW;
      activity.refreshViewfinder();
      CameraManager.get().requestPreviewFrame(decoderThread.getHandler(), R.id.decode);
    }
  }
}
