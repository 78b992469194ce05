/*
 * Rewinds a media player that has finished, so a later start plays the sound again from the
 * beginning.
 */
package allador.link;

import android.media.MediaPlayer;

final class RewindOnCompletionListener
  implements MediaPlayer.OnCompletionListener
{
  final AllaDorLinkActivityActivity activity;

  RewindOnCompletionListener(AllaDorLinkActivityActivity activity)
  {
    this.activity = activity;
  }
  
  public final void onCompletion(MediaPlayer mediaplayer)
  {
    mediaplayer.seekTo(0);
  }
}
