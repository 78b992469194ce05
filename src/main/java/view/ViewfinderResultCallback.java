/*
 * Passes each possible result point from the ZXing decoder to the viewfinder, which queues it to
 * be drawn on its next redraw.
 */
package view;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

public final class ViewfinderResultCallback
  implements ResultPointCallback
{
  private final ViewfinderView viewfinderView;

  public ViewfinderResultCallback(ViewfinderView paramViewfinderView)
  {
    this.viewfinderView = paramViewfinderView;
  }

  public final void foundPossibleResultPoint(ResultPoint point)
  {
	viewfinderView.addPossibleResultPoint(point);
  }
}
