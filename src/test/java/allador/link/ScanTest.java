/*
 * Each test launches the app with the camera open and the capture handler waiting for a frame. It
 * then feeds frames through Phone and checks the result line, the feedback, the list and the
 * camera. Scanning is paused after each decode, so the tests let the main looper run 1500 ms
 * before showing the next code.
 */
package allador.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.google.zxing.BarcodeFormat;

import java.util.Collection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** Camera scanning: decode, collect, focus, pause and resume. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

  private ActivityController<AllaDorLinkActivityActivity> controller;
  private AllaDorLinkActivityActivity activity;

  @Before
  public void setUp() {
    Phone.install();
    controller = Phone.launch();
    activity = controller.get();
  }

  @Test
  public void aScannedCodeBeepsVibratesShowsAndScanningRestartsAfterOneAndAHalfSeconds()
      throws Exception {
    // show returns only after the decoder's answer has been handled on the main thread.
    Phone.show("hello", BarcodeFormat.QR_CODE);

    // The result line reads the format, a colon, then the text.
    assertEquals("QR_CODE:hello", Phone.text(activity, R.id.txtResult));
    MediaPlayer beep = ReflectionHelpers.getField(activity, "beepPlayer");
    assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(beep).getState());
    Vibrator vibrator = RuntimeEnvironment.getApplication().getSystemService(Vibrator.class);
    assertEquals(200L, shadowOf(vibrator).getMilliseconds());
    assertNotNull(ReflectionHelpers.getField(activity.getViewfinder(), "resultBitmap"));
    Collection<?> points = ReflectionHelpers.getField(activity.getViewfinder(), "possibleResultPoints");
    assertFalse(points.isEmpty());
    // The success message paused scanning, so further frames bring no result until scanning is
    // enabled again.
    assertFalse(AllaDorLinkActivityActivity.isScanEnabled());

    // Moving the clock on 1500 ms enables scanning again, and a second code of another format is
    // read.
    ShadowLooper.idleMainLooper(1500, MILLISECONDS);
    assertTrue(AllaDorLinkActivityActivity.isScanEnabled());
    Phone.show("CODE-39", BarcodeFormat.CODE_39);
    assertEquals("CODE_39:CODE-39", Phone.text(activity, R.id.txtResult));
  }

  @Test
  public void aFrameWithNoCodeBringsNoResultAndTheNextFrameIsRead() throws Exception {
    // A blank frame comes back as decode_failed, and the capture handler then asks for the next
    // frame, which show supplies.
    Phone.feed(Phone.frame(null, null));
    assertEquals("", Phone.text(activity, R.id.txtResult));

    Phone.show("590123412345", BarcodeFormat.EAN_13);
    // The writer adds the EAN-13 check digit, so twelve digits shown read back as thirteen ending
    // in 7.
    assertEquals("EAN_13:5901234123457", Phone.text(activity, R.id.txtResult));
  }

  @Test
  public void withAutoSendOffScannedCodesFillTheList() throws Exception {
    // The auto-send toggle starts checked, so one click turns it off and scanned codes fill the
    // list.
    activity.findViewById(R.id.buttonAutoSend).performClick();

    Phone.show("ABC-123", BarcodeFormat.CODE_128);
    ShadowLooper.idleMainLooper(1500, MILLISECONDS);
    Phone.show("QR-7", BarcodeFormat.QR_CODE);

    assertEquals(2, activity.barcodeAdapter.getCount());
    assertEquals("ABC-123", activity.barcodeAdapter.getItem(0));
    assertEquals("QR-7", activity.barcodeAdapter.getItem(1));
  }

  @Test
  public void autoFocusKeepsFocusingUntilSwitchedOffAndTheButtonFocusesOnce() {
    Camera camera = Phone.camera();
    // The capture handler asked for focus when it started. After the answer, CameraManager reposts
    // auto_focus 1500 ms later and the handler asks again.
    assertTrue(shadowOf(camera).hasRequestedAutoFocus());
    shadowOf(camera).invokeAutoFocusCallback(true, camera);
    ShadowLooper.idleMainLooper(1500, MILLISECONDS);
    assertTrue(shadowOf(camera).hasRequestedAutoFocus());

    // With auto-focus off, the answer reposts nothing, so no new request follows.
    activity.findViewById(R.id.buttonAutoFocus).performClick();
    shadowOf(camera).invokeAutoFocusCallback(true, camera);
    ShadowLooper.idleMainLooper(1500, MILLISECONDS);
    assertFalse(shadowOf(camera).hasRequestedAutoFocus());

    // The focus button asks once, and its answer does not restart the loop while auto-focus is
    // off.
    activity.findViewById(R.id.buttonFocus).performClick();
    ShadowLooper.idleMainLooper();
    assertTrue(shadowOf(camera).hasRequestedAutoFocus());
    shadowOf(camera).invokeAutoFocusCallback(true, camera);
    ShadowLooper.idleMainLooper(1500, MILLISECONDS);
    assertFalse(shadowOf(camera).hasRequestedAutoFocus());
  }

  @Test
  public void pauseClosesTheCameraAndResumeScansAgain() throws Exception {
    Camera camera = Phone.camera();
    SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
    assertFalse(shadowOf(sensors).getListeners().isEmpty());

    // Pausing releases the camera, removes the accelerometer listener and clears the activity's
    // decodeHandler. Resuming has to reopen the camera and start a new capture handler for the
    // next show to be read.
    controller.pause();
    assertTrue(shadowOf(camera).isReleased());
    assertTrue(shadowOf(sensors).getListeners().isEmpty());
    assertEquals(null, activity.decodeHandler);

    controller.resume();
    Phone.show("again", BarcodeFormat.QR_CODE);
    assertEquals("QR_CODE:again", Phone.text(activity, R.id.txtResult));
  }
}
