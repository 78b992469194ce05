/*
 * Sets up the Robolectric phone for the tests. install grants permissions, adds the sensors, SIM
 * and media info the app needs, and resets the camera singleton. launch builds the activity and
 * raises the preview surface so that the camera opens and scanning starts. Stored state is written
 * beforehand the way the app keeps it: the host in an ini file and the list in preferences. show
 * and feed push one NV21 frame into the camera's preview callback and wait for the decoder
 * thread's reply to reach the main looper.
 */
package allador.link;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;

import camera.CameraManager;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;
import pc.PcStandIn;

/** The host's part: the phone Robolectric plays, its camera frames, and the PC stand-in. */
final class Phone {

  static final String SIM_SERIAL = "89860012345678901234";
  private static PcStandIn pc;

  private Phone() {
  }

  /** The PC stand-in on this machine, with no barcodes received yet. */
  static PcStandIn pc() throws Exception {
    // One PC runs for the whole test JVM on a daemon thread, so it does not keep the JVM alive.
    // Each call only empties what it has received.
    if (pc == null) {
      pc = new PcStandIn(0);
      Thread thread = new Thread(pc);
      thread.setDaemon(true);
      thread.start();
    }
    pc.barcodes.clear();
    pc.serials.clear();
    return pc;
  }

  /** The host saved in AllaDor/allador.ini, as after an earlier link; null clears it. */
  static void saveHost(String host) throws IOException {
    storage("AllaDor").mkdirs();
    try (FileWriter ini = new FileWriter(storage("AllaDor/allador.ini"))) {
      // null writes an empty file, so the ini exists but holds no hostname.
      ini.write(host == null ? "" : "hostname=" + host + "\n");
    }
  }

  /** The barcodes kept in preferences Set, as after an earlier close. */
  static void saveList(String... barcodes) {
    SharedPreferences.Editor set = RuntimeEnvironment.getApplication()
        .getSharedPreferences("Set", Context.MODE_PRIVATE).edit()
        .putInt("barcodeCount", barcodes.length);
    for (int i = 0; i < barcodes.length; i++) {
      set.putString("K" + i, barcodes[i]);
    }
    set.commit();
  }

  /** Installs the app on a fresh phone: its permissions, accelerometer, SIM and beep player. */
  static void install() {
    Application app = RuntimeEnvironment.getApplication();
    shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    shadowOf(app.getSystemService(SensorManager.class))
        .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    shadowOf(app.getSystemService(TelephonyManager.class)).setSimSerialNumber(SIM_SERIAL);
    // Every media source reports a 150 ms length with no preparation delay, so the beep player can
    // be prepared and started.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
    // Clearing the static instance makes the next init build a CameraManager on this test's
    // application.
    ReflectionHelpers.setStaticField(CameraManager.class, "cameraManager", null);
  }

  /** Launches the app as its launcher icon does and lets the preview surface come up. */
  static ActivityController<AllaDorLinkActivityActivity> launch() {
    ActivityController<AllaDorLinkActivityActivity> controller =
        Robolectric.buildActivity(AllaDorLinkActivityActivity.class).setup();
    // Robolectric raises no surface callback by itself, so surfaceCreated is called by hand to run
    // the activity's surface callbacks as a device would.
    surfaceCreated(controller.get());
    return controller;
  }

  static void surfaceCreated(AllaDorLinkActivityActivity activity) {
    SurfaceView surface = activity.findViewById(R.id.preview_view);
    for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
      callback.surfaceCreated(surface.getHolder());
    }
  }

  static File storage(String name) {
    return new File(Environment.getExternalStorageDirectory(), name);
  }

  static Camera camera() {
    return ReflectionHelpers.getField(CameraManager.get(), "camera");
  }

  static String text(AllaDorLinkActivityActivity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  static int color(AllaDorLinkActivityActivity activity, int id) {
    return ((TextView) activity.findViewById(id)).getCurrentTextColor();
  }

  /** Holds a barcode in front of the camera for one frame and waits for the decoder's answer. */
  static void show(String text, BarcodeFormat format) throws Exception {
    feed(frame(text, format));
  }

  static void feed(byte[] frame) throws InterruptedException {
    ShadowLooper main = shadowOf(Looper.getMainLooper());
    // Idling first runs queued work, so the capture handler's frame request is registered with the
    // camera before the frame is delivered.
    main.idle();
    shadowOf(camera()).invokePreviewCallback(frame);
    // The decoder works on its own thread. This waits up to 500 times 10 ms, five seconds in all,
    // for its reply to land in the main queue, then idles to handle it.
    for (int i = 0; i < 500 && main.isIdle(); i++) {
      Thread.sleep(10);
    }
    main.idle();
  }

  /** A camera preview frame (NV21) with the barcode in its middle; null text gives a blank one. */
  static byte[] frame(String text, BarcodeFormat format) throws Exception {
    Camera.Size size = camera().getParameters().getPreviewSize();
    // NV21 holds a full-size luma plane followed by a half-size chroma plane, so a 640 by 480
    // preview needs 640*480*3/2 = 460800 bytes. Luma is set to white and chroma to the mid value
    // 0x80, which adds no colour.
    byte[] frame = new byte[size.width * size.height * 3 / 2];
    Arrays.fill(frame, (byte) 0xff);
    Arrays.fill(frame, size.width * size.height, frame.length, (byte) 0x80);
    if (text != null) {
      // The writer may return a matrix of a different size than 400 by 200, so the code is centred
      // using its real size. The code must fit inside the frame.
      BitMatrix code = new MultiFormatWriter().encode(text, format, 400, 200);
      int left = (size.width - code.getWidth()) / 2;
      int top = (size.height - code.getHeight()) / 2;
      for (int y = 0; y < code.getHeight(); y++) {
        for (int x = 0; x < code.getWidth(); x++) {
          if (code.get(x, y)) {
            // Only luma bytes are changed, set to black for each dark module.
            frame[(top + y) * size.width + left + x] = 0;
          }
        }
      }
    }
    return frame;
  }
}
