/*
 * Copies a checkbox's state into the activity's static autoSend flag and sets the activity's
 * auto-send toggle to the same state.
 */
package allador.link;

import android.widget.CompoundButton;

final class ToggleStateListener
	implements CompoundButton.OnCheckedChangeListener
{
  final AllaDorLinkActivityActivity activity;

  ToggleStateListener(AllaDorLinkActivityActivity activity)
  {
    this.activity = activity;
  }

  public final void onCheckedChanged(CompoundButton paramCompoundButton, boolean paramBoolean)
  {
    AllaDorLinkActivityActivity.autoSend = paramBoolean;
    this.activity.autoSendToggle.setChecked(paramBoolean);
  }
}
