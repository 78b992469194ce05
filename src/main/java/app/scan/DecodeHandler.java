/*
 * Runs on the decoder thread. Each decode message carries one preview frame with its width and
 * height, and the frame is cropped to the framing rectangle, binarized and read. The outcome goes
 * back to the handler returned by the activity's getDecodeHandler, either as decode_failed or as
 * decode_succeeded with the Result and a thumbnail bitmap under BARCODE_BITMAP. A quit message
 * stops this thread's looper.
 */
package app.scan;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Hashtable;

import allador.link.AllaDorLinkActivityActivity;
import allador.link.R;
import camera.CameraManager;

/**
 * Decodes preview frames on the decoder thread and reports each outcome to the capture handler.
 */
final class DecodeHandler extends Handler {

  private final AllaDorLinkActivityActivity activity;
  private final MultiFormatReader reader;

  DecodeHandler(AllaDorLinkActivityActivity activity, Hashtable hints) {
    this.activity = activity;
    reader = new MultiFormatReader();
    reader.setHints(hints);
  }

  public void handleMessage(Message message) {
    if (message.what == R.id.decode) {
      decode((byte[]) message.obj, message.arg1, message.arg2);
    } else if (message.what == R.id.quit) {
      // Ends the loop of the thread handling this message, which lets a caller that is joining
      // that thread go on.
      Looper.myLooper().quit();
    }
  }

  private void decode(byte[] data, int width, int height) {
    PlanarYUVLuminanceSource source =
        CameraManager.get().buildLuminanceSource(data, width, height);
    Result result = null;
    try {
      result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
    } catch (ReaderException e) {
      // No barcode in this frame.
    } finally {
      // reset runs whether or not a code was found, so nothing from this frame carries into the
      // next one.
      reader.reset();
    }
    Handler captureHandler = activity.getDecodeHandler();
    if (result == null) {
      captureHandler.obtainMessage(R.id.decode_failed).sendToTarget();
      return;
    }
    Message message = captureHandler.obtainMessage(R.id.decode_succeeded, result);
    Bundle bundle = new Bundle();
    // The thumbnail is drawn from the cropped luminance source, so it shows only the framing area.
    bundle.putParcelable(CaptureHandler.BARCODE_BITMAP, Bitmap.createBitmap(
        source.renderThumbnail(), source.getThumbnailWidth(), source.getThumbnailHeight(),
        Bitmap.Config.ARGB_8888));
    message.setData(bundle);
    message.sendToTarget();
  }
}
