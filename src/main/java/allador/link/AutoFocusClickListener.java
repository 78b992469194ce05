package allador.link;

import android.view.View;

/**
 * Requests one focus cycle, whatever the auto-focus switch says.
 */
final class AutoFocusClickListener
		implements View.OnClickListener
{
  final AllaDorLinkActivityActivity activity;

  AutoFocusClickListener(AllaDorLinkActivityActivity activityactivity)
  {
    this.activity = activityactivity;
  }

  public final void onClick(View paramView)
  {
    this.activity.decodeHandler.sendEmptyMessage(R.id.auto_focus);
  }
}
