/*
 * Each test installs a fresh phone, prepares stored state (the ini host file and the preference
 * list), launches the activity through Phone and checks what the screen, the list and the PC
 * received. The PC is shared across tests and setUp empties its received lists, so index 0 always
 * means the first thing sent in this test.
 */
package allador.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.google.zxing.ResultPoint;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import camera.CameraManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;
import pc.PcStandIn;
import view.ViewfinderView;

/** Start, list handling, exit, keep on close, idle close and the viewfinder. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

  private PcStandIn pc;

  @Before
  public void setUp() throws Exception {
    // pc comes before install, so the PC is already running when the launch links to it.
    pc = Phone.pc();
    Phone.install();
  }

  @Test
  public void startReadsTheIniHostRelinksAndRestoresTheList() throws Exception {
    // substring(5) drops the first five characters of the label, which leaves the host part that a
    // link saves.
    Phone.saveHost(pc.label().substring(5));
    Phone.saveList("A-1", "B-2");

    AllaDorLinkActivityActivity activity = Phone.launch().get();

    // A saved host makes the start relink: the PC gets the label for that host and records the
    // phone's SIM serial.
    assertEquals(pc.label(), pc.barcodes.get(0));
    assertEquals(Phone.SIM_SERIAL, pc.serials.get(0));
    assertEquals("SUCCESS", Phone.text(activity, R.id.txtMessage));
    assertEquals(pc.label() + " SUCCESS", Phone.text(activity, R.id.txtState));
    assertEquals(Color.GREEN, Phone.color(activity, R.id.txtState));
    assertTrue(Phone.text(activity, R.id.txtBottomTitle).length() > 0);
    assertTrue(((ToggleButton) activity.findViewById(R.id.buttonAutoSend)).isChecked());
    assertTrue(((ToggleButton) activity.findViewById(R.id.buttonAutoFocus)).isChecked());
    assertEquals(2, activity.barcodeAdapter.getCount());
    assertEquals("B-2", activity.barcodeAdapter.getItem(1));
  }

  @Test
  public void startWithNoHostSendsNothing() throws Exception {
    AllaDorLinkActivityActivity activity = Phone.launch().get();

    assertTrue(pc.barcodes.isEmpty());
    // With no host, nothing is sent and the message stays empty, yet host.txt is still created.
    assertEquals("", Phone.text(activity, R.id.txtMessage));
    assertTrue(Phone.storage("AllaDor/host.txt").exists());
  }

  @Test
  public void tappingARowHighlightsItAndMakesItTheOneToSend() {
    Phone.saveList("A-1", "B-2", "C-3");
    AllaDorLinkActivityActivity activity = Phone.launch().get();
    ListView list = activity.findViewById(R.id.lvListViewBarcode);
    // populateItems lays out the rows, which performItemClick needs.
    shadowOf(list).populateItems();

    shadowOf(list).performItemClick(2);

    assertEquals(2, activity.selectedIndex);
    // getView is called afresh to read the backgrounds: the selected row gets the green rgb(32,
    // 128, 32) and the others get a colour of 0.
    int highlighted = ((ColorDrawable) list.getAdapter().getView(2, null, list).getBackground()).getColor();
    int other = ((ColorDrawable) list.getAdapter().getView(0, null, list).getBackground()).getColor();
    assertEquals(Color.rgb(32, 128, 32), highlighted);
    assertEquals(0, other);
  }

  @Test
  public void clearAsksFirstAndOnlyYesEmptiesTheList() {
    Phone.saveList("A-1", "B-2");
    AllaDorLinkActivityActivity activity = Phone.launch().get();

    activity.findViewById(R.id.buttonClear).performClick();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    // The dialog answer is handled through the main looper, so the looper is idled before the list
    // is counted.
    ShadowLooper.idleMainLooper();
    assertEquals(2, activity.barcodeAdapter.getCount());

    activity.findViewById(R.id.buttonClear).performClick();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals(0, activity.barcodeAdapter.getCount());
  }

  @Test
  public void exitFinishesAndEndsTheProcess() {
    AllaDorLinkActivityActivity activity = Phone.launch().get();

    activity.findViewById(R.id.exit).performClick();

    assertTrue(activity.isFinishing());
    assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
  }

  @Test
  public void closingKeepsTheListAndHostForTheNextStart() throws Exception {
    Phone.saveList("A-1");
    Phone.saveHost(pc.label().substring(5));
    ActivityController<AllaDorLinkActivityActivity> first = Phone.launch();
    first.get().barcodeAdapter.addBarcode("B-2");
    // Closing runs pause, stop and destroy. Emptying the ini afterwards shows that the next start
    // relinks from what the close itself kept.
    first.pause().stop().destroy();
    Phone.saveHost(null);
    pc.barcodes.clear();

    AllaDorLinkActivityActivity next = Phone.launch().get();

    assertEquals(2, next.barcodeAdapter.getCount());
    assertEquals("B-2", next.barcodeAdapter.getItem(1));
    assertEquals(pc.label(), pc.barcodes.get(0));
    assertEquals("SUCCESS", Phone.text(next, R.id.txtMessage));
  }

  @Test
  public void idleTimerFinishesAfterFiveMinutesAndStopsOnClose() {
    ActivityController<AllaDorLinkActivityActivity> controller = Phone.launch();
    // The timer's scheduled task is read by reflection. A remaining delay just under 300 seconds
    // allows for the time spent launching.
    Object timer = ReflectionHelpers.getField(controller.get(), "inactivityTimer");
    ScheduledFuture<?> task = ReflectionHelpers.getField(timer, "task");

    long delay = task.getDelay(TimeUnit.SECONDS);
    assertTrue(delay > 290 && delay <= 300);
    controller.pause().stop().destroy();
    assertTrue(task.isCancelled());
  }

  @Test
  public void viewfinderDrawsMaskFrameAndPossiblePointsForTwoFrames() {
    AllaDorLinkActivityActivity activity = Phone.launch().get();
    ViewfinderView viewfinder = activity.getViewfinder();
    Rect frame = CameraManager.get().getFramingRect();
    // A 480 by 640 canvas whose shadow records each rectangle and circle drawn on it.
    Canvas canvas = new Canvas(Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888));
    ShadowLegacyCanvas drawn = Shadow.extract(canvas);

    viewfinder.addPossibleResultPoint(new ResultPoint(20, 30));
    viewfinder.onDraw(canvas);
    viewfinder.onDraw(canvas);
    viewfinder.onDraw(canvas);

    // The first mask rectangle ends at the frame's top and the second ends at its left edge, so
    // the mask surrounds the framing rectangle.
    assertEquals(frame.top, drawn.getDrawnRect(0).bottom, 0);
    assertEquals(frame.left, drawn.getDrawnRect(1).right, 0);
    assertEquals(2, drawn.getCirclePaintHistoryCount());
    // The point is offset by the frame's top-left corner. It is drawn at radius 6, then at radius
    // 3 on the next draw, and not at all on the third.
    assertEquals(frame.left + 20, drawn.getDrawnCircle(0).centerX, 0);
    assertEquals(frame.top + 30, drawn.getDrawnCircle(0).centerY, 0);
    assertEquals(6, drawn.getDrawnCircle(0).radius, 0);
    assertEquals(3, drawn.getDrawnCircle(1).radius, 0);
  }
}
