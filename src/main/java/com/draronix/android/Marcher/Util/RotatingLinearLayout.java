package com.draronix.android.Marcher.Util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

/**
 * A {@link LinearLayout} which can be rotated around the Z axis to match the
 * compass bearing.
 */
public class RotatingLinearLayout extends LinearLayout {

  // ===============================================================================
  //
  // Fields
  //
  // ===============================================================================

  /**
   * The compass bearing in degrees.
   */
  private float mBearing;

  /**
   * Screen diagonal in pixels, used with wP and hP to scale the rotated drawing.
   */
  private final int mDiagonal;
  private final int wP, hP;
  // ===============================================================================
  //
  // Constructors
  //
  // ===============================================================================
  public RotatingLinearLayout(Context pContext, AttributeSet pAttrs) {
    super(pContext, pAttrs);
    DisplayMetrics dm = pContext.getResources().getDisplayMetrics();
    // The diagonal is the largest extent content can reach at any rotation; a 480x800 screen gives
    // 932.
    mDiagonal = (int)(Math.hypot(dm.widthPixels, dm.heightPixels));
    wP = dm.widthPixels;
    hP = dm.heightPixels;
  }

  // ===============================================================================
  //
  // Getters & Setters
  //
  // ===============================================================================

  /**
   * Set the compass bearing in degrees.
   *
   * @param pBearing the bearing in degrees
   */
  public void setBearing(float pBearing) {
    mBearing = pBearing;
  }

  // ===============================================================================
  //
  // Methods for/from SuperClass/Interfaces
  //
  // ===============================================================================

  @Override
  protected void dispatchDraw(Canvas pCanvas) {
    // Save the canvas state.  We will restore this later.
    pCanvas.save(Canvas.MATRIX_SAVE_FLAG);

    // Set the draw paint and rotate the canvas.
    Paint paint = new Paint();
    paint.setAntiAlias(true);
    // Negating the bearing turns the content opposite to the heading, about the view centre; the
    // shift halves the width and height.
    pCanvas.rotate(-mBearing, getWidth() >> 1, getHeight() >> 1);
    float h = getHeight();
    float w = getWidth();
    // Float division, so 932 / 480 gives about 1.94.
    float fX = (float) mDiagonal / wP;
    float fY = (float) mDiagonal / hP;	 
    float pX = w / 2;
    float pY = h / 2;
    pCanvas.scale(fX, fY, pX, pY);

    // Draw the background.
    pCanvas.drawPaint(paint);
    super.dispatchDraw(pCanvas);

    // Restore the canvas.
    pCanvas.restore();
    
  }


  @Override
  protected void onMeasure(int pWidthMeasureSpec, int pHeightMeasureSpec) {
    final int widthMode = MeasureSpec.getMode(pWidthMeasureSpec);
    final int heightMode = MeasureSpec.getMode(pHeightMeasureSpec);
    // Both sides are sized up to the diagonal of the offered size, so rotated content still covers
    // the view; 480x800 becomes 932x932.
    final int width = MeasureSpec.getSize(pWidthMeasureSpec);
    final int height = MeasureSpec.getSize(pHeightMeasureSpec);

    //Find out how big everything should be
    final int diagonal = (int)(Math.hypot(width, height));

    //Re-code the size specs to be a little bigger
    pWidthMeasureSpec = MeasureSpec.makeMeasureSpec(diagonal, widthMode);
    pHeightMeasureSpec = MeasureSpec.makeMeasureSpec(diagonal, heightMode);

    super.onMeasure(pWidthMeasureSpec, pHeightMeasureSpec);
  }
}
