/*
 * YES button of the clear-list confirmation; it reaches the activity through the parent listener
 * and empties the barcode adapter.
 */
package allador.link;

import android.content.DialogInterface;

final class ConfirmYesListener
	implements DialogInterface.OnClickListener
{
  final ConfirmClickListener parent;

  ConfirmYesListener(ConfirmClickListener parent)
  {
    this.parent = parent;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.parent.activity.barcodeAdapter.clear();
  }
}
