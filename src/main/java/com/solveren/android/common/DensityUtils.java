package com.solveren.android.common;

import android.content.Context;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.lorbebex.common.android.utils.DebugUtils;

/** Helper class to obtain the density of the screen and convert from dp to px. */
public class DensityUtils {

  /** Pixels per dp. X and Y should be the same number but maybe not always... */
  public static float DIPX = -1;
  /** Pixels per dp. X and Y should be the same number but maybe not always... */
  public static float DIPY = -1;
  /** This is the largest dimension of the screen, whichever might be bigger. */
  public static int SCREEN_HEIGHT = -1;
  /** This is the smallest dimension of the screen, whichever might be smaller. */
  public static int SCREEN_WIDTH = -1;

  /** Obtains the density in pixels per dp. */
  public static void initialize(Context c) {
    DisplayMetrics dm = c.getResources().getDisplayMetrics();
    DIPX = dm.density;
    DIPY = dm.density;
    SCREEN_HEIGHT = Math.max(dm.widthPixels, dm.heightPixels);
    SCREEN_WIDTH = Math.min(dm.widthPixels, dm.heightPixels);
    DebugUtils.debugLog("DensityUtils","Screen is: "+SCREEN_HEIGHT+"x"+SCREEN_WIDTH+" density: " + DIPX);
  }

  /**
   * Converts from dp to px assuming the x and y are the same, which should be the case for our
   * devices.
   * 
   * @param dips the number of dp
   * @return the number of pixels
   */
  public static float dipToPx(float dips) {
    return dips * DIPX;
  }

  /**
   * Converts an x value from dp to px.
   * 
   * @param dips the number of x dp
   * @return the number of pixels
   */
  public static int dipXToPx(int dips) {
    return Math.round(dips * DIPX);
  }

  /**
   * Converts an y value from dp to px.
   * 
   * @param dips the number of y dp
   * @return the number of pixels
   */
  public static int dipYToPx(int dips) {
    return Math.round(dips * DIPY);
  }

  /**
   * Warning: this method is usually incorrect. It sets the text size based on the y density, which
   * can be different than the x density. There is an alternative TextView.setTextSize(TypedValue)
   * that can apply a unit to the text.
   * 
   * @param paint the paint to set the text size on
   * @param textSizeInDips the desired text size, in dips
   */
  @Deprecated
  public static void setPaintTextSizeInDips(Paint paint, float textSizeInDips) {
    paint.setTextSize(textSizeInDips * DIPY);
  }

  /**
   * Sets the text size of a text view in dips.
   * 
   * @param textView the text view to set the text size on
   * @param textSizeInDips the desired text size, in dips
   */
  @Deprecated
  public static void setTextViewTextSizeInDips(TextView textView, float textSizeInDips) {
    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeInDips);
  }

  /**
   * Sets padding on a view based on dip dimensions rather than px.
   * 
   * @deprecated There is little point in using this as opposed to
   *             DensityUtils.dipXToPx(int) and View.setPadding(int,int,int,int) with commonly used
   *             code. Also consider using xml padding resources.
   * @param v the view to set padding on
   * @param paddingLeftDip the number of x dp to inset from the left
   * @param paddingTop the number of y dp to inset from the top
   * @param paddingRightDip the number of x dp to inset from the right
   * @param paddingBottom the number of y dp to inset from the bottom
   */
  @Deprecated
  public static void setPaddingInDips(View v, int paddingLeftDip, int paddingTop,
      int paddingRightDip, int paddingBottom) {
    v.setPadding(dipXToPx(paddingLeftDip), dipYToPx(paddingTop), dipXToPx(paddingRightDip),
        dipYToPx(paddingBottom));
  }
}
