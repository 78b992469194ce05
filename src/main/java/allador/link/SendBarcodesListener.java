/*
 * Sends every row of the barcode list in order through the activity's sqs_send_barcode, moving the
 * list selection along as it goes. The first failed reply stops the loop. A row prefixed link: or
 * login: also sets the activity's static host name from the rest of the row and persists it with
 * saveHostName.
 */
package allador.link;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;

final class SendBarcodesListener
	implements View.OnClickListener
{
  final AllaDorLinkActivityActivity activity;

  SendBarcodesListener(AllaDorLinkActivityActivity activity)
  {
    this.activity = activity;
  }
  
  public final void onClick(View paramView)
  {
    // An empty list shows a dialog and sends nothing.
    if (this.activity.barcodeAdapter.getCount() == 0)
    {
      new AlertDialog.Builder(this.activity).setMessage("No Barcode!").create().show();
      return;
    }
    int i = this.activity.barcodeAdapter.getCount();    
    for (int j = 0; j < i; j++)
    {
      this.activity.barcodeList.setSelection(j);
      this.activity.selectedIndex = j;
      String barcode = String.valueOf(this.activity.barcodeAdapter.getItem(this.activity.selectedIndex));
      // Each send writes the row's value through the activity; any reply not starting with
      // "SUCCESS" is shown in red, and the rows after it are not sent.
      String result = this.activity.sqs_send_barcode(Environment.getExternalStorageDirectory() + "/AllaDorBarcode", barcode, AllaDorLinkActivityActivity.simSerial);
      if (!result.startsWith("SUCCESS"))
      {
        this.activity.statusText.setText(result);
        this.activity.statusText.setTextColor(Color.RED);
        return;
      }
      this.activity.statusText.setText(barcode + " " + "SUCCESS");
      this.activity.statusText.setTextColor(Color.GREEN);
      if ((barcode.startsWith("link:")) || (barcode.startsWith("login:")))
      {
        this.activity.stateText.setText(barcode + " " + "SUCCESS");
        this.activity.stateText.setTextColor(Color.GREEN);
        if (barcode.startsWith("link:"))
        {
          // The prefix "link:" is 5 characters long, so "link:host1" yields the host "host1".
          AllaDorLinkActivityActivity.hostName = barcode.substring(5);
          this.activity.saveHostName();
        }
        else if (barcode.startsWith("login:"))
        {
          // The prefix "login:" is 6 characters long, so "login:host1" also yields "host1".
          AllaDorLinkActivityActivity.hostName = barcode.substring(6);
          this.activity.saveHostName();
        }
      }
      // The success dialog appears only after the last row has succeeded, because any failure
      // returns earlier.
      if (j == this.activity.barcodeAdapter.getCount() - 1)
      {
    	new AlertDialog.Builder(this.activity).setMessage("Send OK!").create().show();        
      }
    }
  }
}
