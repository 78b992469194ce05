package view;

import b.a.a.n;
import b.a.a.o;

/**
 * Passes each reported point to the viewfinder for drawing.
 */
public final class ViewfinderResultCallback
  implements o
{
  private final ViewfinderView viewfinderView;

  public ViewfinderResultCallback(ViewfinderView paramViewfinderView)
  {
    this.viewfinderView = paramViewfinderView;
  }

  public final void a(n point)
  {
	// Points pile up in the view until its next onDraw.
	viewfinderView.addPossibleResultPoint(point);
  }
}
