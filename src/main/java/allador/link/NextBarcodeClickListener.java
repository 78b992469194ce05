/*
 * Sends the selected barcode through the activity. On success it moves the selection to the next
 * row, or reports completion when the row just sent was the last one.
 */
package allador.link;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.View;

final class NextBarcodeClickListener
	implements View.OnClickListener
{
  final AllaDorLinkActivityActivity activity;

  NextBarcodeClickListener(AllaDorLinkActivityActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(View paramView)
  {
    // An index of -1 or an empty list means there is nothing to send, so the status line shows a
    // red warning instead.
    if ((this.activity.selectedIndex == -1) || (this.activity.barcodeAdapter.getCount() == 0))
    {
      this.activity.statusText.setText("No barcode selected!");
      this.activity.statusText.setTextColor(Color.RED);
    }
    else if (this.activity.sendSelectedBarcode() == 0)
    {
      // Only a zero return from sendSelectedBarcode gets here. With 3 rows and index 2, the count
      // equals 2 + 1, so the dialog shows and the selection stays where it is.
      if (this.activity.barcodeAdapter.getCount() == this.activity.selectedIndex + 1)
      {
    	new AlertDialog.Builder(this.activity).setMessage("Send OK!").create().show();
      }
      else
      {
        this.activity.selectedIndex = (1 + this.activity.selectedIndex);
        // The list is scrolled, and the adapter highlight is then kept in step with the new index.
        this.activity.barcodeList.setSelection(this.activity.selectedIndex);
        this.activity.barcodeAdapter.setSelectedIndex(this.activity.selectedIndex);
        this.activity.barcodeAdapter.notifyDataSetInvalidated();
      }
    }
  }
}
