/*
 * When a row is tapped, the position is stored as both the activity's selection and the adapter's
 * selection, and the list is then invalidated so the highlight redraws.
 */
package allador.link;

import android.view.View;
import android.widget.AdapterView;

final class ItemClickListener
	implements AdapterView.OnItemClickListener
{
  final AllaDorLinkActivityActivity activity;

  ItemClickListener(AllaDorLinkActivityActivity activity)
  {
    this.activity = activity;
  }

  public final void onItemClick(AdapterView paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    this.activity.selectedIndex = paramInt;
    this.activity.barcodeAdapter.setSelectedIndex(paramInt);
    // Needed because setSelectedIndex alone does not refresh the rows.
    this.activity.barcodeAdapter.notifyDataSetInvalidated();
  }
}
