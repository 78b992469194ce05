/*
 * Keeps the activity's static autofocus flag in step with a checkbox, and posts an autofocus
 * request only when the flag turns on.
 */
package allador.link;

import android.widget.CompoundButton;

final class AutoFocusToggleListener
  implements CompoundButton.OnCheckedChangeListener
{
  final AllaDorLinkActivityActivity activity;

  AutoFocusToggleListener(AllaDorLinkActivityActivity activity)
  {
    this.activity = activity;
  }

  public final void onCheckedChanged(CompoundButton paramCompoundButton, boolean paramBoolean)
  {
    AllaDorLinkActivityActivity.autoFocus = paramBoolean;
    if (AllaDorLinkActivityActivity.autoFocus)
      this.activity.decodeHandler.sendEmptyMessage(R.id.auto_focus);
    // The new state is copied onto the activity's own toggle before the viewfinder is refreshed.
    this.activity.autoFocusToggle.setChecked(paramBoolean);
    this.activity.refreshViewfinder();
  }
}
