/*
 * Launches the app the way the launcher does and prints its text views and the list size. When the
 * label system property is given, it then shows that text to the camera as a QR code and prints
 * the screen again.
 */
package allador.link;

import com.google.zxing.BarcodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app on the phone Robolectric plays, as its launcher icon does, and prints its screen.
 * With -Dlabel=TEXT (the 2D label the PC program shows) the camera then scans that label.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

  @Test
  public void start() throws Exception {
    Phone.install();
    AllaDorLinkActivityActivity activity = Phone.launch().get();
    print(activity, "Started");
    String label = System.getProperty("label");
    if (label != null) {
      // show waits for the decoder's answer, so the second print sees the result of the scan.
      Phone.show(label, BarcodeFormat.QR_CODE);
      print(activity, "Scanned the PC's label " + label);
    }
  }

  private static void print(AllaDorLinkActivityActivity activity, String step) {
    System.out.println(step + "\n  txtResult:  " + Phone.text(activity, R.id.txtResult)
        + "\n  txtState:   " + Phone.text(activity, R.id.txtState)
        + "\n  txtMessage: " + Phone.text(activity, R.id.txtMessage)
        + "\n  list:       " + activity.barcodeAdapter.getCount() + " barcodes"
        + "\n  title:      " + Phone.text(activity, R.id.txtBottomTitle));
  }
}
