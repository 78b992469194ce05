/*
 * Each test starts the shared PC with emptied lists, prepares a saved host and list as needed and
 * launches the app. It then checks what the PC received, the message line and its colour, any
 * dialog and the files under AllaDor. The PC's lists are checked right after a click or a show
 * with no further waiting, so each send has finished by the time those calls return.
 */
package allador.link;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.google.zxing.BarcodeFormat;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import pc.PcStandIn;

/** Sending to the PC: link, send selected, send all, shake, and a PC that is not there. */
@RunWith(RobolectricTestRunner.class)
public class SendTest {

  private PcStandIn pc;

  @Before
  public void setUp() throws Exception {
    pc = Phone.pc();
    Phone.install();
  }

  private static String deadAddress() throws Exception {
    // Port 0 makes the system pick a free port, which is closed again on return, so nothing this
    // test runs listens at that address.
    try (ServerSocket closed = new ServerSocket(0)) {
      return "127.0.0.1:" + closed.getLocalPort();
    }
  }

  private static String dialogMessage() {
    // Reads the message of the most recent alert dialog.
    return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
  }

  @Test
  public void scanningThePcLabelLinksAndSavesTheHostOtherCodesAreRefused() throws Exception {
    AllaDorLinkActivityActivity activity = Phone.launch().get();
    // Dropping the first five characters of the label leaves the host part that the link saves.
    String host = pc.label().substring(5);

    Phone.show(pc.label(), BarcodeFormat.QR_CODE);

    // Scanning the label alone links: the PC gets the label, the ini gets hostname set to the
    // host, and a HOSTNAME broadcast carries the host.
    assertEquals(Arrays.asList(pc.label()), pc.barcodes);
    assertEquals("SUCCESS", Phone.text(activity, R.id.txtMessage));
    assertEquals(Color.GREEN, Phone.color(activity, R.id.txtMessage));
    assertEquals(pc.label() + " SUCCESS", Phone.text(activity, R.id.txtState));
    assertEquals(host, PropertyFileReader.readProperty(
        Phone.storage("AllaDor/allador.ini").getPath(), "hostname"));
    List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
    // Only the most recent broadcast is checked.
    Intent sent = broadcasts.get(broadcasts.size() - 1);
    assertEquals("AllaDorMSG", sent.getAction());
    assertEquals("HOSTNAME", sent.getStringExtra("Type"));
    assertEquals(host, sent.getStringExtra("Value"));

    // Scanning is paused after each decode, so 1500 ms pass before each next show.
    ShadowLooper.idleMainLooper(1500, MILLISECONDS);
    Phone.show("not-a-link", BarcodeFormat.QR_CODE);
    // This code is not sent to the PC, and the message turns red.
    assertEquals(1, pc.barcodes.size());
    assertEquals(Color.RED, Phone.color(activity, R.id.txtMessage));

    ShadowLooper.idleMainLooper(1500, MILLISECONDS);
    // A login code is sent, and its host is written as the only line of host.txt.
    Phone.show("login:" + host, BarcodeFormat.QR_CODE);
    assertEquals("login:" + host, pc.barcodes.get(1));
    assertEquals(Arrays.asList(host), Files.readAllLines(Phone.storage("AllaDor/host.txt").toPath()));
  }

  @Test
  public void aPcThatIsNotThereShowsTheErrorInRedAndSavesNothing() throws Exception {
    AllaDorLinkActivityActivity activity = Phone.launch().get();

    Phone.show("link:" + deadAddress(), BarcodeFormat.QR_CODE);

    assertTrue(Phone.text(activity, R.id.txtMessage).startsWith("ERROR"));
    assertEquals(Color.RED, Phone.color(activity, R.id.txtMessage));
    assertFalse(Phone.storage("AllaDor/allador.ini").exists());
    // File.length gives 0 both for an empty file and for a missing one, so this checks only that
    // host.txt holds nothing.
    assertEquals(0, Phone.storage("AllaDor/host.txt").length());
  }

  @Test
  public void sendNextSendsTheSelectedRowAndMovesOn() throws Exception {
    Phone.saveHost(pc.label().substring(5));
    Phone.saveList("A-1", "B-2");
    AllaDorLinkActivityActivity activity = Phone.launch().get();

    // The single-row send button sends the selected row (the first row at launch) after the relink
    // label. It then moves the selection on in both the activity and the adapter.
    activity.findViewById(R.id.buttonSendB).performClick();
    assertEquals(Arrays.asList(pc.label(), "A-1"), pc.barcodes);
    assertEquals(1, activity.selectedIndex);
    assertEquals(1, activity.barcodeAdapter.selectedIndex);

    activity.findViewById(R.id.buttonSendB).performClick();
    assertEquals("B-2", pc.barcodes.get(2));
    // Sending the last row shows the Send OK! dialog.
    assertEquals("Send OK!", dialogMessage());

    activity.barcodeAdapter.clear();
    // With the list cleared there is no row to send, which shows as a red message.
    activity.findViewById(R.id.buttonSendB).performClick();
    assertEquals("No barcode selected!", Phone.text(activity, R.id.txtMessage));
    assertEquals(Color.RED, Phone.color(activity, R.id.txtMessage));
  }

  @Test
  public void sendAllSendsInOrderAndALoginRowSavesTheHost() throws Exception {
    Phone.saveHost(pc.label().substring(5));
    Phone.saveList("A-1", "login:" + pc.label().substring(5), "C-3");
    AllaDorLinkActivityActivity activity = Phone.launch().get();

    activity.findViewById(R.id.buttonSend).performClick();

    // Send all goes through the list in order after the relink label. The message then names the
    // last code, and the login row writes its host to host.txt.
    assertEquals(Arrays.asList(pc.label(), "A-1", "login:" + pc.label().substring(5), "C-3"),
        pc.barcodes);
    assertEquals("Send OK!", dialogMessage());
    assertEquals("C-3 SUCCESS", Phone.text(activity, R.id.txtMessage));
    assertEquals(Arrays.asList(pc.label().substring(5)),
        Files.readAllLines(Phone.storage("AllaDor/host.txt").toPath()));
  }

  @Test
  public void sendAllStopsAtTheFirstFailureAndSaysSoWhenEmpty() throws Exception {
    Phone.saveHost(pc.label().substring(5));
    Phone.saveList("A-1", "link:" + deadAddress(), "C-3");
    AllaDorLinkActivityActivity activity = Phone.launch().get();

    activity.findViewById(R.id.buttonSend).performClick();
    // The dead address in the second row stops the run: C-3 is never sent and no dialog shows,
    // only the red message.
    assertEquals(Arrays.asList(pc.label(), "A-1"), pc.barcodes);
    assertEquals(Color.RED, Phone.color(activity, R.id.txtMessage));
    assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

    activity.barcodeAdapter.clear();
    activity.findViewById(R.id.buttonSend).performClick();
    assertEquals("No Barcode!", dialogMessage());
  }

  @Test
  public void shakingSendsTheMagnitudeToThePc() throws Exception {
    Phone.saveHost(pc.label().substring(5));
    AllaDorLinkActivityActivity activity = Phone.launch().get();
    SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
    Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

    // One event has 20 on the y axis and the other is at rest. The PC then gets a shake: message
    // starting 0.99, which also fills the result line.
    for (float[] values : new float[][] {{0, 20, 9.8f}, {0, 0, 9.8f}}) {
      shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
          .setSensor(accelerometer).setValues(values).setTimestamp(1).build());
    }

    assertEquals(2, pc.barcodes.size());
    assertTrue(pc.barcodes.get(1).startsWith("shake:0.99"));
    assertEquals(pc.barcodes.get(1), Phone.text(activity, R.id.txtResult));
  }
}
