/*
 * Custom view drawn over the camera preview. It shades everything outside the framing rectangle
 * from CameraManager, and inside that rectangle it shows either a captured result bitmap or, while
 * scanning, a blue border, a pulsing crosshair and possible result points. Points arrive from the
 * decoder through addPossibleResultPoint and are picked up in onDraw, which swaps in a fresh set
 * and draws the new points large and the previous redraw's points small and faded. While scanning,
 * onDraw schedules its own redraw of the frame area every 100 ms.
 */
package view;

import camera.CameraManager;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import allador.link.R;

public final class ViewfinderView extends View
{
  /**
   * Alpha ramp for the crosshair, stepped one entry per redraw; with 8 entries and 100 ms between
   * redraws, it repeats about every 800 ms.
   */
  private static final int[] SCANNER_ALPHA = {0, 64, 128, 192, 255, 192, 128, 64};
  private final int frameColor;
  private final int laserColor;
  private final int resultColor;
  private final Paint paint;
  private final int maskColor;
  private final int resultPointColor;
  /**
   * Position in SCANNER_ALPHA, wrapped with a modulo so it stays within 0 to 7.
   */
  private int scannerAlphaIndex;
  private Bitmap resultBitmap;
  /**
   * Points drawn on the previous redraw, drawn again smaller and faded; null when that redraw had
   * no points.
   */
  private Collection lastPossibleResults;
  /**
   * Points collected since the last draw. addPossibleResultPoint and onDraw are both synchronized
   * on this view, so a point lands either in the set being drawn or in the fresh set and is not
   * lost.
   */
  private Collection possibleResultPoints;

  public ViewfinderView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    Resources localResources = getResources();
    this.paint = new Paint();
    this.maskColor = localResources.getColor(R.color.viewfinder_mask);
    this.resultColor = localResources.getColor(R.color.result_view);
    this.frameColor = localResources.getColor(R.color.viewfinder_frame);
    this.laserColor = localResources.getColor(R.color.viewfinder_laser);
    this.resultPointColor = localResources.getColor(R.color.possible_result_points);
    this.scannerAlphaIndex = 0;
    this.possibleResultPoints = new HashSet(5);
  }

  public final void clearResultBitmap()
  {
    this.resultBitmap = null;
    invalidate();
  }

  public final void setResultBitmap(Bitmap resultBitmap)
  {
    this.resultBitmap = resultBitmap;
    invalidate();
  }

  public final synchronized void addPossibleResultPoint(ResultPoint point)
  {
    this.possibleResultPoints.add(point);
  }

  public final synchronized void onDraw(Canvas paramCanvas)
  {
    Rect frame = CameraManager.get().getFramingRect();
    // Without a framing rectangle nothing is drawn and no redraw is scheduled, so the animation
    // stops until something else invalidates the view.
    if (frame == null)
      return;
    int width = paramCanvas.getWidth();
    int height = paramCanvas.getHeight();
    this.paint.setColor(this.resultBitmap != null ? this.resultColor : this.maskColor);
    // Four rectangles cover the areas above, left of, right of and below the frame; the +1 offsets
    // treat frame.right and frame.bottom as edges that belong to the frame.
    paramCanvas.drawRect(0.0F, 0.0F, width, frame.top, this.paint);
    paramCanvas.drawRect(0.0F, frame.top, frame.left, frame.bottom + 1, this.paint);
    paramCanvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, this.paint);
    paramCanvas.drawRect(0.0F, frame.bottom + 1, width, height, this.paint);
    if (this.resultBitmap != null)
    {
      // setColor also set the paint's alpha from the shade color, so alpha is reset to opaque
      // before the bitmap is drawn.
      this.paint.setAlpha(255);
      paramCanvas.drawBitmap(this.resultBitmap, frame.left, frame.top, this.paint);
    }
    else
    {
      // Opaque blue, used for the 2-pixel frame border.
      this.paint.setColor(Color.BLUE);
      paramCanvas.drawRect(frame.left, frame.top, frame.right + 1, frame.top + 2, this.paint);
      paramCanvas.drawRect(frame.left, frame.top + 2, frame.left + 2, frame.bottom - 1, this.paint);
      paramCanvas.drawRect(frame.right - 1, frame.top, frame.right + 1, frame.bottom - 1, this.paint);
      paramCanvas.drawRect(frame.left, frame.bottom - 1, frame.right + 1, frame.bottom + 1, this.paint);
      this.paint.setColor(this.laserColor);
      // The alpha is set after setColor so the ramp value replaces the laser color's own alpha.
      this.paint.setAlpha(SCANNER_ALPHA[this.scannerAlphaIndex]);
      this.scannerAlphaIndex = ((1 + this.scannerAlphaIndex) % SCANNER_ALPHA.length);
      // For a frame from top 100 to bottom 300, middle is 200, and the horizontal bar covers rows
      // 199 to 201.
      int middle = frame.height() / 2 + frame.top;
      paramCanvas.drawRect(2 + frame.left, middle - 1, frame.right - 1, middle + 2, this.paint);
      // Vertical bar of the crosshair, two pixels wide at the horizontal centre of the frame.
      paramCanvas.drawRect((frame.left + frame.right) / 2 - 1, frame.top - 2, (frame.left + frame.right) / 2 + 1, frame.bottom - 2, this.paint);
      Collection localCollection1 = this.possibleResultPoints;
      Collection localCollection2 = this.lastPossibleResults;
      // With no new points, the previous points are still drawn faded below, but they are dropped
      // for the next redraw.
      if (localCollection1.isEmpty())
      {
        this.lastPossibleResults = null;
      }
      else
      {
        // A fresh set is swapped in so that points added after this draw go to the next redraw,
        // and the set just taken becomes lastPossibleResults.
        this.possibleResultPoints = new HashSet(5);
        this.lastPossibleResults = localCollection1;
        this.paint.setAlpha(255);
        this.paint.setColor(this.resultPointColor);
        Iterator localIterator1 = localCollection1.iterator();
        while (localIterator1.hasNext())
        {
          ResultPoint point = (ResultPoint)localIterator1.next();
          // Point coordinates are relative to the frame, so the frame's top-left corner is added
          // to each one.
          paramCanvas.drawCircle(frame.left + point.getX(), point.getY() + frame.top, 6.0F, this.paint);
        }
      }
      if (localCollection2 != null)
      {
        this.paint.setAlpha(127);
        this.paint.setColor(this.resultPointColor);
        Iterator iterator = localCollection2.iterator();
        while (iterator.hasNext())
        {
          ResultPoint point = (ResultPoint)iterator.next();
          paramCanvas.drawCircle(frame.left + point.getX(), point.getY() + frame.top, 3.0F, this.paint);
        }
      }
      // Only the frame area is invalidated after 100 ms; this loop does not redraw the shaded mask
      // outside it.
      postInvalidateDelayed(100L, frame.left, frame.top, frame.right, frame.bottom);
    }
  }
}
