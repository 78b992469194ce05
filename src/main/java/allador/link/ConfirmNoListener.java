/*
 * NO button of the clear-list confirmation; its empty handler lets the dialog close and leaves the
 * list untouched.
 */
package allador.link;

import android.content.DialogInterface;

final class ConfirmNoListener
	implements DialogInterface.OnClickListener
{
  final ConfirmClickListener parent;

  ConfirmNoListener(ConfirmClickListener parent)
  {
    this.parent = parent;
  }
  
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
  }
}
