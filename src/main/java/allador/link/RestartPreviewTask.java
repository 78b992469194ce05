/*
 * Runnable that resets the decode state and asks the decode handler to restart the camera preview,
 * unless a scan result has already been handled.
 */
package allador.link;

final class RestartPreviewTask
	implements Runnable
{
  final AllaDorLinkActivityActivity activity;

  RestartPreviewTask(AllaDorLinkActivityActivity activity)
  {
    this.activity = activity;
  }

  public final void run()
  {
    if (!AllaDorLinkActivityActivity.resultHandled)
    {
      AllaDorLinkActivityActivity.resetDecodeState();
      this.activity.decodeHandler.sendEmptyMessage(R.id.restart_preview);
    }
  }
}
