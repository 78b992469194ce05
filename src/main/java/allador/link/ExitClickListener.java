/*
 * Exit button handler that finishes the activity and then kills the app's own process, which ends
 * everything running in it.
 */
package allador.link;

import android.view.View;

final class ExitClickListener
	implements View.OnClickListener
{
  final AllaDorLinkActivityActivity activity;

  ExitClickListener(AllaDorLinkActivityActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(View paramView)
  {
    this.activity.finish();
    android.os.Process.killProcess(android.os.Process.myPid());
  }
}
