/*
 * Click handler that asks the activity's decode handler for an autofocus pass by posting an empty
 * auto_focus message.
 */
package allador.link;

import android.view.View;

final class AutoFocusClickListener
		implements View.OnClickListener
{
  final AllaDorLinkActivityActivity activity;

  AutoFocusClickListener(AllaDorLinkActivityActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(View paramView)
  {
    this.activity.decodeHandler.sendEmptyMessage(R.id.auto_focus);
  }
}
