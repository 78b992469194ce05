/*
 * List adapter that holds scanned barcode strings in the order they are added and shows each one
 * as a text row, with one selected row highlighted. Adding or clearing notifies the list, but
 * changing the selection does not, so callers must notify on their own, as the item-click and
 * next-barcode handlers do with notifyDataSetInvalidated.
 */
package allador.link;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

final class BarcodeListAdapter extends BaseAdapter
{
  final AllaDorLinkActivityActivity activity;
  private Context context;
  private List barcodes;
  /**
   * Row to highlight; it starts at 0 and is not range-checked, so a value past the end highlights
   * no row.
   */
  int selectedIndex;

  public BarcodeListAdapter(AllaDorLinkActivityActivity activity, Context context)
  {
    this.activity = activity;
    this.barcodes = new ArrayList();
    this.selectedIndex = 0;
    this.context = context;
  }

  public final void clear()
  {
    this.barcodes.clear();
    notifyDataSetChanged();
  }

  public final void setSelectedIndex(int paramInt)
  {
    this.selectedIndex = paramInt;
  }

  public final void addBarcode(String paramString)
  {
    this.barcodes.add(paramString);
    notifyDataSetChanged();
  }

  public final int getCount()
  {
    return this.barcodes.size();
  }

  public final Object getItem(int paramInt)
  {
    return this.barcodes.get(paramInt);
  }

  public final long getItemId(int paramInt)
  {
    // The position doubles as the id, so ids are not stable when the list is cleared and refilled.
    return paramInt;
  }

  public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    // A fresh row is inflated on every call and paramView is ignored, so row views are never
    // recycled.
    LinearLayout localLinearLayout = (LinearLayout)((LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.text, null);
    ((TextView)localLinearLayout.findViewById(R.id.textview)).setText(String.valueOf(this.barcodes.get(paramInt)));
    // The highlighted row is dark green, rgb(32, 128, 32). Other rows are transparent.
    if (paramInt == this.selectedIndex)
      localLinearLayout.setBackgroundColor(Color.rgb(32, 128, 32));
    else
      localLinearLayout.setBackgroundColor(Color.TRANSPARENT);
    return localLinearLayout;
  }
}
