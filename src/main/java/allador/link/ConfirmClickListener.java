/*
 * Asks for confirmation before clearing the barcode list: the YES handler empties the adapter and
 * the NO handler does nothing.
 */
package allador.link;

import android.app.AlertDialog;
import android.view.View;

final class ConfirmClickListener
	implements View.OnClickListener
{
  final AllaDorLinkActivityActivity activity;

  ConfirmClickListener(AllaDorLinkActivityActivity activity)
  {
    this.activity = activity;
  }
  
  public final void onClick(View paramView)
  {
    // Both button handlers receive this listener so they can reach the activity through it.
    new AlertDialog.Builder(this.activity)
      .setIcon(R.drawable.question)
      .setTitle("Are you sure?")
      .setPositiveButton("YES", new ConfirmYesListener(this))
      .setNegativeButton("NO", new ConfirmNoListener(this))
      .show();
  }
}
