/*
 * Keeps one camera for the process behind a static instance that init creates once and get
 * returns; get returns null before init. Preview frames and focus results come back through two
 * Reply objects. Each holds one handler and message code and answers a single callback before
 * forgetting them, so every frame or focus must be asked for again. The framing rectangle is
 * worked out on the screen, then scaled into preview coordinates, and both are cached until close.
 * open must come before startPreview, and both before any request, since a request does nothing
 * without a camera in preview.
 */
package camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

import allador.link.AllaDorLinkActivityActivity;

/**
 * Owns the camera: opens and closes it, runs the preview, hands single preview frames and focus
 * results to a handler, and knows the framing rectangle the viewfinder shows and the decoder reads.
 */
public final class CameraManager {

  /** How long a focus cycle rests before the next one while auto-focus is on. */
  private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;

  private static CameraManager cameraManager;

  private final Context context;
  private final Reply frameReply = new Reply();
  private final Reply focusReply = new Reply();
  private Camera camera;
  private Camera.Size previewSize;
  private Rect framingRect;
  private Rect framingRectInPreview;
  private boolean previewing;

  private CameraManager(Context context) {
    this.context = context;
  }

  public static void init(Context context) {
    if (cameraManager == null) {
      cameraManager = new CameraManager(context.getApplicationContext());
    }
  }

  public static CameraManager get() {
    return cameraManager;
  }

  public void open(SurfaceHolder holder) throws IOException {
    if (camera == null) {
      // The camera is opened only once; later calls only attach the new surface below.
      camera = Camera.open();
      if (camera == null) {
        throw new IOException("No camera");
      }
      // previewSize is read once here and is used both for frame messages and for scaling the
      // framing rectangle.
      previewSize = camera.getParameters().getPreviewSize();
    }
    camera.setPreviewDisplay(holder);
  }

  public void close() {
    if (camera != null) {
      camera.release();
      camera = null;
      previewing = false;
      // Clearing both rectangles makes them be worked out again for the next camera.
      framingRect = null;
      framingRectInPreview = null;
    }
  }

  public void startPreview() {
    if (camera != null && !previewing) {
      camera.startPreview();
      previewing = true;
    }
  }

  public void stopPreview() {
    if (camera != null && previewing) {
      camera.stopPreview();
      // With the replies cleared, a callback that still arrives after stopping posts nothing.
      frameReply.set(null, 0);
      focusReply.set(null, 0);
      previewing = false;
    }
  }

  /** Asks for one preview frame; it reaches the handler as message what with width and height. */
  public void requestPreviewFrame(Handler handler, int what) {
    if (camera != null && previewing) {
      frameReply.set(handler, what);
      camera.setOneShotPreviewCallback(frameReply);
    }
  }

  /** Asks for one focus; while auto-focus is on, the handler gets message what to ask again. */
  public void requestAutoFocus(Handler handler, int what) {
    if (camera != null && previewing) {
      focusReply.set(handler, what);
      camera.autoFocus(focusReply);
    }
  }

  /** The framing rectangle on the screen, centred, three quarters of the smaller side wide. */
  public Rect getFramingRect() {
    if (framingRect == null && camera != null) {
      DisplayMetrics screen = context.getResources().getDisplayMetrics();
      // Example: a 480 by 800 screen gives a side of 360, left 60 and top 220, so the rectangle
      // runs from (60, 220) to (420, 580).
      int side = Math.min(screen.widthPixels, screen.heightPixels) * 3 / 4;
      int left = (screen.widthPixels - side) / 2;
      int top = (screen.heightPixels - side) / 2;
      framingRect = new Rect(left, top, left + side, top + side);
    }
    return framingRect;
  }

  /** The framing rectangle in preview frame coordinates. */
  private Rect getFramingRectInPreview() {
    if (framingRectInPreview == null) {
      Rect rect = getFramingRect();
      DisplayMetrics screen = context.getResources().getDisplayMetrics();
      // Each edge is multiplied before it is divided, so little is lost to integer division. With
      // the 480 by 800 screen and a 640 by 480 preview, the rectangle above becomes (80, 132) to
      // (560, 348). This needs open to have set previewSize first.
      framingRectInPreview = new Rect(rect.left * previewSize.width / screen.widthPixels,
          rect.top * previewSize.height / screen.heightPixels,
          rect.right * previewSize.width / screen.widthPixels,
          rect.bottom * previewSize.height / screen.heightPixels);
    }
    return framingRectInPreview;
  }

  /** The luminance of the framing rectangle of a YUV preview frame. */
  public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
    Rect rect = getFramingRectInPreview();
    return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
        rect.width(), rect.height(), false);
  }

  /** Answers one frame or focus request to the handler that made it. */
  private final class Reply implements Camera.PreviewCallback, Camera.AutoFocusCallback {
    private Handler handler;
    private int what;

    void set(Handler handler, int what) {
      this.handler = handler;
      this.what = what;
    }

    public void onPreviewFrame(byte[] data, Camera camera) {
      if (handler != null) {
        // arg1 and arg2 carry the preview size and obj carries the frame bytes, which is how
        // DecodeHandler reads them. Clearing the handler makes any further frame be ignored.
        handler.obtainMessage(what, previewSize.width, previewSize.height, data).sendToTarget();
        handler = null;
      }
    }

    public void onAutoFocus(boolean success, Camera camera) {
      if (handler != null && AllaDorLinkActivityActivity.isAutoFocus()) {
        // The handler's own code comes back after the rest interval, so a handler that answers it
        // with requestAutoFocus keeps focusing. The success flag is never looked at.
        handler.sendMessageDelayed(handler.obtainMessage(what), AUTO_FOCUS_INTERVAL_MS);
      }
      handler = null;
    }
  }
}
